/*
 * RecyclerView adapter for an image grid built from IdLabel entries whose text is a file path,
 * with a placeholder entry at the end that is shown as an add button. In normal mode, clicks go to
 * ItemActionListener as add, open or long-press actions. In select mode, clicks toggle checkboxes
 * and the set of checked paths, and SelectionCountListener receives the count. deleteSelected
 * removes checked images from the list and from storage.
 */
package com.pelraro.ledshop.wifi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.transfer.IdLabel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ItemActionListener itemActionListener;
    private SelectionCountListener selectionCountListener;
    /**
     * Holds a copy of the given items plus one trailing placeholder. getItemViewType treats the
     * last position as the add button in every case.
     */
    private List<IdLabel> items = new ArrayList<>();
    private int selectMode = 0;
    /**
     * Tracks checked items by path, not position, so a path that appears twice counts once and
     * deleteSelected removes every entry that has it.
     */
    private HashSet<String> selectedPaths = new HashSet<>();

    /**
     * When true, every image row binds checked regardless of selectedPaths. Mode changes,
     * clearSelection and any single uncheck set it back to false.
     */
    private boolean selectAllActive = false;

    private Context context;

    public ImageAdapter(Context context, List<IdLabel> items) {
        this.context = context;
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        IdLabel item = new IdLabel();
        item.setKey(0);
        item.setText("");
        this.items.add(item);
    }

    public int getItemPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    /**
     * Returns true only when the path stored as STATUS_CUR_CUSTOM_IMG was among the deleted ones;
     * if no such path is cached, the comparison is false. Each selected path removes every entry
     * with that text and deletes the file once per match. Afterwards the selection is emptied, the
     * count listener hears 0 and the grid redraws. With nothing selected it returns false and
     * changes nothing.
     */
    public boolean deleteSelected() {
        boolean isRemovingCurrent = false;
        if (selectedPaths.isEmpty()) {
            return isRemovingCurrent;
        } else {
            String currentImagePath = (String) StatusCache.getInstance().getStatus(context, "STATUS_CUR_CUSTOM_IMG");
            boolean statusRemoved = false;
            for (String path : selectedPaths) {
                for (Iterator<IdLabel> iterator = items.iterator(); iterator.hasNext(); ) {
                    IdLabel label = iterator.next();
                    if (label.getText().equals(path)) {
                        iterator.remove();
                        CommonUtils.deleteFile(path);
                        if (!statusRemoved && path.equals(currentImagePath)) {
                            StatusCache.getInstance().removeStatus(context, "STATUS_CUR_CUSTOM_IMG");
                            statusRemoved = true;
                            isRemovingCurrent = true;
                        }
                    }
                }
            }
            selectedPaths.clear();
            if (selectionCountListener != null) {
                selectionCountListener.onSelectionCountChanged(0);
            }
            this.notifyDataSetChanged();
        }
        return isRemovingCurrent;
    }

    /**
     * Only entries with key 1, such as those added by addItem, go into selectedPaths, while the
     * flag makes every image row bind checked.
     */
    public void selectAllItems() {
        selectAllActive = true;
        selectedPaths.clear();
        if (!this.items.isEmpty()) {
            for (IdLabel item : this.items) {
                if (1 == item.getKey()) {
                    selectedPaths.add(item.getText());
                }
            }
        }
        if (selectionCountListener != null) {
            selectionCountListener.onSelectionCountChanged(this.selectedPaths.size());
        }
        this.notifyDataSetChanged();
    }

    /**
     * Entering or leaving select mode always starts with an empty selection. Unlike
     * clearSelection, this does not notify the count listener.
     */
    public void setCheckboxMode(boolean isSelecting) {
        this.selectedPaths.clear();
        this.selectAllActive = false;
        this.selectMode = isSelecting ? 1 : 0;
        this.notifyDataSetChanged();
    }

    public void setSelectionCountListener(SelectionCountListener selectionCountListener) {
        this.selectionCountListener = selectionCountListener;
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /**
     * Flips the mode and, for the position of an image row, starts the new selection with that
     * row's path; -1 or any other row leaves the selection empty. For example, toggleSelection(3)
     * in normal mode enters select mode with row 3 checked.
     */
    public void toggleSelection(int position) {
        this.selectedPaths.clear();
        if (-1 != position) {
            int type = this.getItemViewType(position);
            if (2 == type) {
                this.selectedPaths.add(this.items.get(position).getText());
            }
        }
        this.selectAllActive = false;
        this.selectMode = this.selectMode == 1 ? 0 : 1;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 1: trailing add button, 0: item with key 0, 2: image item
    @Override
    public int getItemViewType(int position) {
        // The last-position check comes before the key check, so the trailing placeholder is type
        // 1 even though its key is 0.
        if (items == null || items.isEmpty() || position == items.size() - 1) {
            return 1;
        } else if (items.get(position).getKey() == 0) {
            return 0;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = this.getItemViewType(position);
        if (0 == type || 2 == type) {
            RequestOptions requestOptions = new RequestOptions()
                    .transform(new CenterCrop())
                    .placeholder(R.mipmap.empty_img);
            Glide.with(context)
                    .load(items.get(position).getText())
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(((ImageViewHolder) holder).imageView);
        } else {
            ((ImageViewHolder) holder).imageView.setImageResource(R.mipmap.ic_add);
            if (1 == selectMode) {
                ((ImageViewHolder) holder).imageView.setVisibility(View.INVISIBLE);
            } else {
                ((ImageViewHolder) holder).imageView.setVisibility(View.VISIBLE);
            }
        }
        // Normal mode unchecks the box and falls through to hide it. In select mode only image
        // rows show the box, checked when select-all is on or the path is selected, and they
        // return early so it stays visible. Because setChecked fires onCheckedChanged when the
        // state changes, rebinding can itself change selectedPaths and the reported count.
        if (selectMode == 0) {
            ((ImageViewHolder) holder).checkBox.setChecked(false);
        } else if (2 == type) {
            ((ImageViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
            if (!selectAllActive && !selectedPaths.contains(items.get(position).getText())) {
                ((ImageViewHolder) holder).checkBox.setChecked(false);
            } else {
                ((ImageViewHolder) holder).checkBox.setChecked(true);
            }
            return;
        }
        ((ImageViewHolder) holder).checkBox.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lo_image_item, parent, false);
        return new ImageViewHolder(view, itemActionListener, selectionCountListener);
    }

    /**
     * Empties the selection without leaving the current mode, and reports 0 to the count listener.
     */
    public void clearSelection() {
        this.selectAllActive = false;
        this.selectedPaths.clear();
        if (selectionCountListener != null) {
            selectionCountListener.onSelectionCountChanged(0);
        }
        this.notifyDataSetChanged();
    }

    /**
     * New entries get key 1, so selectAllItems includes them. position must lie between 0 and
     * size, and only the insertion is notified, so the other rows keep their views.
     */
    public int addItem(String path, int position) {
        IdLabel image = new IdLabel();
        image.setText(path);
        image.setKey(1);
        this.items.add(position, image);
        this.notifyItemInserted(position);
        return position;
    }

    /**
     * Inserts just before the trailing add button. For example, with two images plus the button,
     * size is 3, so the new path goes to position 2 and the button moves to 3.
     */
    public int addItemToEnd(String path) {
        //Directly process position, no need to check empty state of items
        int position = items.size() - 1;
        this.addItem(path, position);
        return position;
    }

    /**
     * The listeners are copied into the holder when it is created, so a listener set after holders
     * exist does not reach them.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

        private ImageView imageView;
        private AppCompatCheckBox checkBox;

        private ItemActionListener itemActionListener;
        private SelectionCountListener selectionCountListener;

        ImageViewHolder(View itemView, ItemActionListener itemActionListener, SelectionCountListener selectionCountListener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.id_btn_image_item);
            checkBox = itemView.findViewById(R.id.id_img_item_cb);
            this.itemActionListener = itemActionListener;
            this.selectionCountListener = selectionCountListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = getItemPosition(this);
            if (isChecked) {
                ImageAdapter.this.selectedPaths.add(items.get(position).getText());
            } else {
                ImageAdapter.this.selectedPaths.remove(items.get(position).getText());
                // One image unchecked: select-all no longer holds, so a rebind keeps it unchecked.
                ImageAdapter.this.selectAllActive = false;
            }
            if (selectionCountListener != null) {
                selectionCountListener.onSelectionCountChanged(ImageAdapter.this.selectedPaths.size());
            }
        }

        @Override
        public void onClick(View v) {
            // In select mode, a click toggles the box only when it is shown, which leaves out the
            // add button and key-0 rows. In normal mode, the add button calls onAddClick and every
            // other row passes its path.
            if (1 == selectMode) {
                if (checkBox.isShown()) {
                    checkBox.toggle();
                }
            } else if (itemActionListener != null) {
                Integer position = getItemPosition(this);
                if (1 == ImageAdapter.this.getItemViewType(position)) {
                    itemActionListener.onAddClick();
                } else {
                    itemActionListener.onItemClick(items.get(position).getText());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Long presses act only in normal mode and never on the add button. The result is
            // whatever the listener returns, and false otherwise.
            boolean processed = false;
            if (selectMode == 0) {
                int position = getItemPosition(this);
                if (1 != ImageAdapter.this.getItemViewType(position) && itemActionListener != null) {
                    processed = itemActionListener.onItemLongClick(position, items.get(position).getText());
                }
            }
            return processed;
        }

    }


    public interface ItemActionListener {

        void onAddClick();

        void onItemClick(String imagePath);

        boolean onItemLongClick(int position, String imagePath);

    }

    public interface SelectionCountListener {
        void onSelectionCountChanged(int selectedCount);
    }

}
