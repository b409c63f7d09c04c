/*
 * RecyclerView adapter that lists lighting effects, one row per entry in Constants.EFFECT_CODES,
 * each with a name, a LampModeView preview and an icon. selectedIndex tracks the selection, which
 * changes through a row click or selectIndex. Both paths redraw every row and notify
 * ColorSelectListener. Binding the selected row starts its lamp animation and moves the current
 * color there from the previously selected lamp. The adapter keeps a reference to that lamp for
 * later color previews and stops.
 */
package com.pelraro.ledshop.wifi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.protocol.Constants;
import com.pelraro.ledshop.view.LampModeView;

public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Preview color of each unselected row, indexed by position.
     */
    private static int[] colorResIds = {
            R.color.bg_color_21,
            R.color.bg_color_22,
            R.color.bg_color_23,
            R.color.bg_color_24,
            R.color.bg_color_25,
            R.color.bg_color_26,
            R.color.bg_color_27,
            R.color.bg_color_28,
    };

    /**
     * -1 means nothing is selected, so every row binds as unselected.
     */
    private int selectedIndex = -1;
    private Context context;
    private ColorSelectListener colorSelectListener;
    /**
     * Lamp of the row most recently bound as selected; setPreviewColor and resetLampView act on
     * it.
     */
    private LampModeView lampView;

    public void resetLampView() {
        if (lampView != null) {
            lampView.stopAnimator();
        }
    }

    public ColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return Constants.EFFECT_CODES.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Alternates 0 and 1 by position; both types inflate the same layout.
        return position % 2;
    }

    /**
     * Each row first gets the effect mode, the normal text color and the gray icon, so a recycled
     * holder never keeps the selected look of a previous row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ColorViewHolder) holder).descText.setText(Constants.MODE_NAMES[position]);
        ((ColorViewHolder) holder).descText.setTextColor(ContextCompat.getColor(context, R.color.global_text_color));
        ((ColorViewHolder) holder).lampView.setMode(Constants.EFFECT_CODES[position]);
        ((ColorViewHolder) holder).iconView.setImageResource(R.mipmap.ic_color_gray);
        if (position == selectedIndex) {
            //Text part
            ((ColorViewHolder) holder).descText.setTextColor(ContextCompat.getColor(context, R.color.global_main_color));
            //Background part
            ((ColorViewHolder) holder).itemView.setSelected(true);
            ((ColorViewHolder) holder).itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.global_background_light));
            //LampView part
            int curColor = StatusCache.getInstance().getAdapterColor(context);
            // The color starts from the cached adapter color. If a lamp was selected before, the
            // color is taken from that lamp instead, and that lamp is reset to red. For example,
            // moving the selection from row 2 to row 5 carries row 2's current color over to row
            // 5.
            if (lampView != null) {
                curColor = lampView.getCurColor();
                lampView.setColor(Color.RED);//Reset
            }
            ((ColorViewHolder) holder).lampView.startAnimator();
            ((ColorViewHolder) holder).lampView.setColor(curColor);
            // Remembered so that the next selection, preview or reset reaches this lamp.
            lampView = ((ColorViewHolder) holder).lampView;
            //Icon part
            ((ColorViewHolder) holder).iconView.setImageResource(R.mipmap.ic_color);

        } else {
            ((ColorViewHolder) holder).itemView.setSelected(false);
            ((ColorViewHolder) holder).itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.global_background));

            ((ColorViewHolder) holder).lampView.setColor(ContextCompat.getColor(context, colorResIds[position]));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lo_home_list_item, parent, false);
        return new ColorViewHolder(view, colorSelectListener);
    }

    /**
     * Uses the holder's adapter position, which is NO_POSITION (-1) while a layout update is
     * pending.
     */
    public int getItemPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    /**
     * Does nothing when there is no listener or the index is already selected. Otherwise it
     * notifies the listener before storing the index and redrawing, whereas a click stores and
     * redraws first.
     */
    public void selectIndex(int index) {
        if (colorSelectListener != null && selectedIndex != index) {
            colorSelectListener.onModeClick(index, Constants.EFFECT_CODES[index]);
            selectedIndex = index;
            this.notifyDataSetChanged();
        }
    }

    public void setColorSelectListener(ColorSelectListener colorSelectListener) {
        this.colorSelectListener = colorSelectListener;
    }

    /**
     * Affects only the lamp of the selected row; it has no effect before any selected row has been
     * bound.
     */
    public void setPreviewColor(int color) {
        if (lampView != null) {
            lampView.setColor(color);
        }
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView descText;
        private LampModeView lampView;
        private ImageView iconView;

        private ColorSelectListener colorSelectListener;

        public ColorViewHolder(View itemView, ColorSelectListener colorSelectListener) {
            super(itemView);
            descText = itemView.findViewById(R.id.id_hm_list_item_desc);
            lampView = itemView.findViewById(R.id.id_hm_list_item_lamp);
            iconView = itemView.findViewById(R.id.id_hm_list_item_img);

            this.colorSelectListener = colorSelectListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (colorSelectListener != null) {
                int position = getItemPosition(this);
                if (selectedIndex != position) {
                    selectedIndex = position;
                    ColorAdapter.this.notifyDataSetChanged();
                    colorSelectListener.onModeClick(position, Constants.EFFECT_CODES[position]);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getItemPosition(this);
            // The long click is consumed only when a listener exists and returns true.
            return colorSelectListener != null && colorSelectListener.onModeLongClick(position, Constants.EFFECT_CODES[position]);
        }
    }

    public interface ColorSelectListener {
        void onModeClick(int position, int effectCode);

        boolean onModeLongClick(int position, int effectCode);
    }
}
