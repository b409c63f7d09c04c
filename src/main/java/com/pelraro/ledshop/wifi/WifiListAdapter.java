/*
 * RecyclerView adapter that lists DeviceInfo devices and shows a single placeholder row with a
 * Wi-Fi or no-device tip when the list is empty. It keeps its own copy of the items and a
 * selectedPosition that binding, clicks and removals keep in step. During binding, the row that is
 * online, selected or matches the cached current IP is highlighted, and its switch shows the
 * cached on/off state. Clicks, long clicks and switch toggles are passed to listeners, which must
 * be set before holders are created because each holder captures them in its constructor.
 */
package com.pelraro.ledshop.wifi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.data.model.DeviceInfo;
import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.DebugLog;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.device.WifiHelper;
import com.pelraro.ledshop.device.WifiUtils;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned copy; the constructor and setItems copy into it, so later changes to the caller's list
     * are not seen.
     */
    private List<DeviceInfo> items = new ArrayList<>();

    /**
     * -1 means no selection; otherwise an index into items.
     */
    private int selectedPosition = -1;

    private Context context;

    public WifiListAdapter(Context context, List<DeviceInfo> items) {
        this.context = context;
        new WifiHelper(context);
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void clearItems() {
        this.items.clear();
    }


    /**
     * Returns null when nothing is selected.
     */
    public DeviceInfo getSelectedItem() {
        return getItem(selectedPosition);
    }

    public DeviceInfo getItem(int position) {
        DeviceInfo item = null;
        // Only -1 and an empty list are guarded; any other index outside the list throws
        // IndexOutOfBoundsException.
        if (-1 != position && !this.items.isEmpty())
            item = this.items.get(position);
        return item;
    }

    public int getPosition(final RecyclerView.ViewHolder holder) {
        // Yields RecyclerView.NO_POSITION (-1) when the holder is not bound to a current position,
        // which the holder methods check for.
        return holder.getAdapterPosition();
    }

    public DeviceInfo removeSelectedItem() {
        return removeItem(selectedPosition);
    }

    /**
     * Shifts the selection so it stays on the same device, e.g. selected 3 and remove 1 gives
     * selected 2; removing the selected row clears it. Out-of-range positions return null and
     * change nothing.
     */
    public DeviceInfo removeItem(int position) {
        DeviceInfo item = null;
        if (-1 != position && items.size() > position) {
            //if select position then
            if (position == selectedPosition)
                selectedPosition = -1;
            else if (position < selectedPosition)
                selectedPosition--;

            item = items.remove(position);
            // The last device's row turns into the placeholder row, so the count stays one.
            if (items.isEmpty())
                notifyDataSetChanged();
            else
                notifyItemRemoved(position);
        }
        return item;
    }

    /**
     * Clears the selection because old indexes no longer refer to the same devices.
     */
    public void setItems(List<DeviceInfo> items) {
        selectedPosition = -1;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    private WifiSwitchListener switchListener;

    public void setSwitchListener(WifiSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    private WifiItemListener itemListener;

    public void setItemListener(WifiItemListener itemListener) {
        this.itemListener = itemListener;
    }

    // An empty list still shows one placeholder row
    @Override
    public int getItemCount() {
        // One row even when empty, for the placeholder.
        return this.items.size() > 0 ? this.items.size() : 1;
    }

    // 2 = device row, 1 = empty placeholder row
    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, never on position: 2 for device
        // rows, 1 for the placeholder.
        return this.items.size() > 0? 2 : 1;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(2 == viewType) {
            final WifiViewHolder wifiViewHolder = (WifiViewHolder)holder;
            final DeviceInfo item = this.items.get(position);
            DebugLog.print("onBindViewHolder dev" + position + "  :" + item);
            // Holders are recycled, so visibility and colours are reset to the unselected look
            // before any highlighting.
            wifiViewHolder.switchButton.setVisibility(View.GONE);
            wifiViewHolder.checkIcon.setVisibility(View.INVISIBLE);

            wifiViewHolder.nameText.setTextColor(Color.WHITE);
            wifiViewHolder.extraText.setTextColor(Color.WHITE);
            wifiViewHolder.extraText.setVisibility(View.VISIBLE);
            String nickname = item.getDeviceName();
            // Falls back to getFallbackName when the name is empty or the literal "Unknown".
            wifiViewHolder.nameText.setText(CommonUtils.isNotEmpty(nickname) &&!"Unknown".equals(nickname) ? nickname : item.getFallbackName());
            wifiViewHolder.extraText.setText(item.getIp());
            //when this device is active or selected
            if(item.isOnline() ||  position == selectedPosition
                    || item.getIp().equals(StatusCache.getInstance().getStatus(context, "STATUS_CUR_DEV_IP"))) {
                // Binding itself moves the selection. If several rows match, the last one bound
                // becomes selectedPosition.
                selectedPosition = position;
                wifiViewHolder.switchButton.setVisibility(View.VISIBLE);
                wifiViewHolder.checkIcon.setVisibility(View.VISIBLE);
                wifiViewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.global_height_light_text_color));
                wifiViewHolder.extraText.setTextColor(ContextCompat.getColor(context, R.color.global_height_light_text_color));
                // Only 1 shows the switch as on; any other value shows off. setCheckedNoEvent
                // updates the switch without calling onCheckedChanged, so binding is not reported
                // as a user toggle.
                int deviceOn = (int)StatusCache.getInstance().getStatus(context, "STATUS_DEVICE_ON");
                if(1 == deviceOn) {
                    wifiViewHolder.switchButton.setCheckedNoEvent(true);
                } else {
                    wifiViewHolder.switchButton.setCheckedNoEvent(false);
                }

            }


        } else {
            String msg = null;
            // The placeholder text tells the user to turn on Wi-Fi when it is off, otherwise that
            // no device was found.
            if(!WifiUtils.isWifiConnected(context)) {
                msg = context.getString(R.string.str_tip_open_wifi);
            } else {
                msg = context.getString(R.string.str_tip_no_dev);
            }
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder)holder;
            emptyViewHolder.emptyText.setText(msg);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        WifiViewHolder wifiViewHolder = null;
        // Type 2 inflates a device row with the current listeners; any other type gets the
        // placeholder holder.
        if(2 == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.lo_settting_wifi_list_item, parent, false);
            wifiViewHolder = new WifiViewHolder(view, itemListener, switchListener);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.lo_st_wifi_list_empty_item, parent, false);
            return new EmptyViewHolder(view);
        }


        return wifiViewHolder;
    }

    /**
     * Unlike setItems, this leaves selectedPosition unchanged; call clearSelection to reset it.
     */
    public void clearAndNotify() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so highlights change only when rows are bound again.
     */
    public void clearSelection() {
        selectedPosition = -1;
    }

    class WifiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener,
            CompoundButton.OnCheckedChangeListener {

        private ImageView checkIcon;
        private TextView nameText;
        private TextView extraText;
        private SwitchButton switchButton;
        private WifiItemListener itemListener;
        private WifiSwitchListener switchListener;

        /**
         * Listeners are copied here, so setting new ones on the adapter later does not reach
         * existing holders.
         */
        WifiViewHolder(final View itemView, WifiItemListener itemListener, WifiSwitchListener switchListener) {
            super(itemView);
            this.checkIcon = itemView.findViewById(R.id.id_wifi_cb);
            this.nameText = itemView.findViewById(R.id.id_tv_wifi_name);
            this.extraText = itemView.findViewById(R.id.id_tv_wifi_extra);

            this.switchButton = itemView.findViewById(R.id.id_wifi_sw);
            this.itemListener = itemListener;
            this.switchListener = switchListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            this.switchButton.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            // Skips toggles that arrive while the holder has no adapter position.
            int position = WifiListAdapter.this.getPosition(this);
            if (-1 == position)
                return;
            DeviceInfo item = items.get(position);
            if(null != switchListener)
                switchListener.onSwitchChanged(checked, item);



        }

        @Override
        public void onClick(View view) {

            int position = WifiListAdapter.this.getPosition(this);
            // Clicking the already-selected row does nothing. The selection only moves, with a
            // full redraw, when cached STATUS_CUR_NET_MODE is 2, but the listener is told of the
            // click in any mode.
            if (selectedPosition != position && -1 != position) {
                DeviceInfo item = items.get(position);
                if(2 == (int)StatusCache.getInstance().getStatus(context, "STATUS_CUR_NET_MODE")) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
                if(null != itemListener)
                    itemListener.onItemClick(position, item);
            }

        }

        @Override
        public boolean onLongClick(View view) {

            int position = WifiListAdapter.this.getPosition(this);
            if (-1 == position)
                return false;
            DeviceInfo item = items.get(position);
            // Long clicks are offered only on the selected or an online row. The event is consumed
            // only when the listener returns true.
            if(position == selectedPosition || item.isOnline()) {
                if(null != itemListener)
                    if (itemListener.onItemLongClick(view, position, items.get(position))) {
                        return true;
                    }
            }

            return false;
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView emptyText;

        EmptyViewHolder(final View itemView) {
            super(itemView);
            this.emptyText = itemView.findViewById(R.id.id_st_wifi_ep_item_tv);
        }
    }


    /**
     * onItemLongClick's result is returned as the long-click result, so true consumes the event.
     */
    public interface WifiItemListener {
        void onItemClick(int position, DeviceInfo item);
        boolean onItemLongClick(final View view, int position, DeviceInfo item);
    }

    public interface WifiSwitchListener {
        void onSwitchChanged(boolean isChecked, DeviceInfo device);
    }
}
