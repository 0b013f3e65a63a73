/*
 * Shows a four-column scrolling grid of gift cells, with at most one cell selected, and only that
 * cell shows its selected details and an enabled send button. setItems replaces the list and keeps
 * the selection on the same gift id, falling back to the first item. It applies the change through
 * DiffUtil and reports the selected item to the selection listener. Tapping a cell moves the
 * selection through selectIndex, and tapping the selected cell's send button passes its item to
 * the click listener. bindItem reads items, selectedIndex, sendEnabled and the skin selector on
 * every bind, so each change to them is followed by notifyItemChanged on the affected positions.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.purple.GiftGridItemDecoration;
import com.jalnelix.android.wdb.melrelor.purple.GiftSkinSelector;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGift;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelState;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

import melrelor.admin.WdzbLog;

/**
 * RecyclerView showing the Purple gift grid.
 */
public class PurpleVGiftPanelLayout extends RecyclerView {

    /**
     * The GridLayoutManager and the item decoration both use this column count, so spacing is
     * worked out for the same number of columns the grid lays out.
     */
    private static final int spanCount = 4;
    /**
     * Equals RecyclerView.NO_POSITION (-1), so selectIndex can also ignore taps on a holder that
     * has no adapter position.
     */
    private static final int noSelection = -1;

    private final GiftAdapter adapter = new GiftAdapter();
    /**
     * The one backing list the adapter reads; setItems clears and refills it in place rather than
     * swapping in another list.
     */
    private final List<PurpleVGiftPanelState.Item> items = new ArrayList<>();

    @Nullable
    private OnGiftClickListener giftClickListener;
    @Nullable
    private OnGiftSelectedListener giftSelectedListener;
    @Nullable
    private GiftSkinSelector skinProvider;
    /**
     * Index into items of the selected cell, or noSelection; setItems keeps it on the same gift
     * id, and bindItem compares every position against it.
     */
    private int selectedIndex = noSelection;
    /**
     * Together with the item's disabled flag, this decides whether the selected cell's send button
     * is enabled.
     */
    private boolean sendEnabled = true;

    public PurpleVGiftPanelLayout(Context context) {
        this(context, null);
    }

    public PurpleVGiftPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurpleVGiftPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new GridLayoutManager(context, spanCount));
        // Spacing is converted with the current density, e.g. at density 3, 13dp gives 39px and
        // 6dp gives 18px.
        addItemDecoration(new GiftGridItemDecoration(spanCount, dpToPx(13), dpToPx(6)));
        setClipToPadding(false);
        // With clipping off, the added 74dp of bottom padding lets the last row scroll up clear of
        // the bottom edge while cells still draw into the padding.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), dpToPx(74));
        setOverScrollMode(OVER_SCROLL_NEVER);
        // No item animator, so the frequent notifyItemChanged calls on selection rebind cells in
        // place without change animations.
        setItemAnimator(null);
        setAdapter(adapter);
    }

    public void setItems(List<PurpleVGiftPanelState.Item> newItems) {
        // Read before the list is cleared, while selectedIndex still points into the old items.
        String selectedGiftId = getSelectedGiftId();
        // Snapshot for the diff: items is cleared and refilled below, so without this copy
        // DiffUtil would compare the new list with itself.
        List<PurpleVGiftPanelState.Item> oldItems = new ArrayList<>(items);
        items.clear();
        // A null list is treated as empty.
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Selection follows the gift, not the position: if gift "a" was selected at index 3 and
        // sits at index 1 of the new list, selectedIndex becomes 1; if it is gone the first item
        // is selected, and an empty list leaves nothing selected.
        selectedIndex = findGiftIndex(selectedGiftId);
        if (selectedIndex == noSelection) {
            selectedIndex = items.isEmpty() ? noSelection : 0;
        }
        DiffUtil.calculateDiff(new GiftDiffCallback(oldItems, items)).dispatchUpdatesTo(adapter);
        if (selectedIndex != noSelection) {
            // The diff looks only at item contents, so the selected cell can count as unchanged;
            // this forces it to rebind with the selected layout.
            adapter.notifyItemChanged(selectedIndex);
        }
        // Runs on every setItems call, even when the selected gift did not change.
        notifySelectionChanged();
    }

    public void setSendEnabled(boolean sendEnabled) {
        if (this.sendEnabled == sendEnabled) {
            return;
        }
        this.sendEnabled = sendEnabled;
        // Only the selected cell can show an enabled send button, so it is the only cell that
        // needs rebinding.
        if (selectedIndex != noSelection) {
            adapter.notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Rebinds the selected cell so bindItem asks the skin selector again; does nothing when
     * nothing is selected.
     */
    public void refreshSelection() {
        if (selectedIndex != noSelection) {
            adapter.notifyItemChanged(selectedIndex);
        }
    }

    public void setOnGiftClickListener(@Nullable OnGiftClickListener listener) {
        this.giftClickListener = listener;
    }

    public void setOnGiftSelectedListener(@Nullable OnGiftSelectedListener listener) {
        this.giftSelectedListener = listener;
        // Called at once, so a newly set listener gets the current selection (possibly null)
        // without waiting for a change.
        notifySelectionChanged();
    }

    public void setSkinSelection(@Nullable GiftSkinSelector provider) {
        // Nothing is rebound here; the selected cell uses the new provider on its next bind, e.g.
        // after refreshSelection.
        this.skinProvider = provider;
    }

    public PurpleVGiftPanelState.Item getSelectedItem() {
        // Returns null when nothing is selected; the bounds check also catches an index past the
        // end of the list.
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return items.get(selectedIndex);
    }

    private void notifySelectionChanged() {
        if (giftSelectedListener != null) {
            giftSelectedListener.onGiftSelected(getSelectedItem());
        }
    }

    private void selectIndex(int index) {
        // Tapping the selected cell again, or an unbound holder, changes nothing; otherwise the
        // old cell and then the new cell are rebound so both switch layouts.
        if (index == selectedIndex || index == noSelection) {
            return;
        }
        int oldIndex = selectedIndex;
        selectedIndex = index;
        if (oldIndex != noSelection) {
            adapter.notifyItemChanged(oldIndex);
        }
        adapter.notifyItemChanged(selectedIndex);
        notifySelectionChanged();
    }

    private String getSelectedGiftId() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return items.get(selectedIndex).getGift().getGiftId();
    }

    /**
     * Linear search that returns the first match, so with duplicate ids the earliest position
     * wins.
     */
    private int findGiftIndex(String giftId) {
        if (giftId == null) {
            return noSelection;
        }
        for (int i = 0; i < items.size(); i++) {
            if (giftId.equals(items.get(i).getGift().getGiftId())) {
                return i;
            }
        }
        return noSelection;
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: 6dp at density 2.75 is 16.5, plus 0.5 gives 17px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void bindItem(GiftViewHolder holder, PurpleVGiftPanelState.Item item, int position) {
        boolean selected = position == selectedIndex;
        // Only the selected cell asks the skin selector for a substitute, and a null result falls
        // back to the item itself.
        PurpleVGiftPanelState.Item displayItem = selected && skinProvider != null ? skinProvider.resolveSelected(item) : item;
        if (displayItem == null) {
            displayItem = item;
        }
        PurpleVGift gift = displayItem.getGift();
        // A reference comparison, so the log is written only when the selector returned a
        // different object.
        if (displayItem != item) {
            WdzbLog.debug("[PurpleVGiftPanel] bindItem: using skin gift=" + gift.getGiftId()
                    + ", name=" + gift.getGiftName()
                    + ", image=" + gift.getGiftImage());
        }
        // Cells of gift type 2 show a status line where other cells show a price.
        boolean lantern = gift.getGiftType() == 2;
        holder.card.setBackgroundResource(selected ? R.drawable.wdb_live_purple_gift_item_selected_bg : R.drawable.wdb_live_purple_gift_item_bg);
        ViewGroup.LayoutParams imageParams = holder.imageContainer.getLayoutParams();
        // Selected cells get a shorter container (61 to 54dp) but a bigger image (46 to 54dp) with
        // no top margin, so the image fills the container; unselected, 46dp plus the 8dp margin
        // fits within 61dp.
        imageParams.height = dpToPx(selected ? 54 : 61);
        holder.imageContainer.setLayoutParams(imageParams);
        // The cast means the image's parent in the item layout must be a FrameLayout.
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
        containerParams.width = containerParams.height = dpToPx(selected ? 54 : 46);
        containerParams.topMargin = dpToPx(selected ? 0 : 8);
        holder.image.setLayoutParams(containerParams);
        holder.image.load(gift.getGiftImage());
        holder.memberBadge.setVisibility(displayItem.isMemberExclusive() ? VISIBLE : GONE);
        if (holder.tierBadge != null) {
            // The tier badge shows only when BPluginDebugUtil reports debug mode, and an empty
            // tier is shown as "-".
            if (BPluginDebugUtil.isDebug()) {
                String tier = gift.getTier();
                holder.tierBadge.setText(tier.isEmpty() ? "-" : tier);
                holder.tierBadge.setVisibility(VISIBLE);
            } else {
                holder.tierBadge.setVisibility(GONE);
            }
        }
        // Exactly one of the two detail blocks is visible.
        holder.unselectedDetails.setVisibility(selected ? GONE : VISIBLE);
        holder.selectedDetails.setVisibility(selected ? VISIBLE : GONE);
        holder.nameText.setText(gift.getGiftName());
        if (!lantern) {
            String price = gift.getDisplayPrice();
            holder.priceText.setText(price);
            holder.priceText.setVisibility(VISIBLE);
            holder.statusText.setVisibility(GONE);
            // The selected block repeats the line the unselected block shows, here the price.
            holder.selectedPriceText.setText(price);
        } else {
            holder.priceText.setVisibility(GONE);
            // Fallback gifts show their extra display text; other gifts show their remaining
            // count.
            String status = gift.isVElectricFallback()
                    ? gift.getDisplayExtra()
                    : "剩余 " + gift.getUserRemainCount() + " 次";
            holder.statusText.setText(status);
            holder.statusText.setVisibility(VISIBLE);
            holder.selectedPriceText.setText(status);
        }
        // Uses the original item's disabled flag, not the skin substitute's. The send listener
        // below keeps this value from the last bind, which is why changes to sendEnabled or the
        // selection rebind the cell.
        boolean clickable = sendEnabled && selected && !item.isDisabled();
        holder.sendButton.setEnabled(clickable);
        holder.sendButton.setAlpha(clickable ? 1f : 0.5f);
        holder.itemView.setEnabled(true);
        // Listeners are set again on every bind because a recycled holder may now show a different
        // item.
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position when tapped, not the position it was bound
                // at, which can be stale after updates.
                selectIndex(holder.getAdapterPosition());
            }
        });
        holder.sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable && giftClickListener != null) {
                    // The callback gets the original item even when the cell shows a skin
                    // substitute.
                    giftClickListener.onGiftClick(item);
                }
            }
        });
    }

    public interface OnGiftClickListener {
        void onGiftClick(PurpleVGiftPanelState.Item item);
    }

    public interface OnGiftSelectedListener {
        void onGiftSelected(@Nullable PurpleVGiftPanelState.Item item);
    }

    /**
     * Views are looked up once per holder; tierBadge may be missing from the layout, which
     * bindItem allows for.
     */
    private static class GiftViewHolder extends RecyclerView.ViewHolder {
        final View card;
        final FrameLayout imageContainer;
        final WdImageView image;
        final ImageView memberBadge;
        final TextView tierBadge;
        final View unselectedDetails;
        final View selectedDetails;
        final TextView nameText;
        final TextView priceText;
        final TextView statusText;
        final TextView selectedPriceText;
        final View sendButton;

        GiftViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.purple_gift_item_card);
            imageContainer = itemView.findViewById(R.id.purple_gift_image_container);
            image = itemView.findViewById(R.id.purple_gift_image);
            memberBadge = itemView.findViewById(R.id.purple_gift_member_badge);
            tierBadge = itemView.findViewById(R.id.purple_gift_tier_badge);
            unselectedDetails = itemView.findViewById(R.id.purple_gift_unselected_details);
            selectedDetails = itemView.findViewById(R.id.purple_gift_selected_details);
            nameText = itemView.findViewById(R.id.purple_gift_name);
            priceText = itemView.findViewById(R.id.purple_gift_price);
            statusText = itemView.findViewById(R.id.purple_gift_status);
            selectedPriceText = itemView.findViewById(R.id.purple_gift_selected_price);
            sendButton = itemView.findViewById(R.id.purple_gift_send);
        }
    }

    private class GiftAdapter extends RecyclerView.Adapter<GiftViewHolder> {

        @NonNull
        @Override
        public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wdb_live_purple_gift_panel_item, parent, false);
            return new GiftViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull GiftViewHolder holder, int position) {
            // The position is passed so bindItem can compare it against selectedIndex.
            bindItem(holder, items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * oldItems is the snapshot taken in setItems; newItems is the live items list.
     */
    private static class GiftDiffCallback extends DiffUtil.Callback {
        private final List<PurpleVGiftPanelState.Item> oldItems;
        private final List<PurpleVGiftPanelState.Item> newItems;

        GiftDiffCallback(List<PurpleVGiftPanelState.Item> oldItems, List<PurpleVGiftPanelState.Item> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Gifts match by id; equals is called on the old id, so old items need non-null gift
            // ids.
            return oldItems.get(oldItemPosition).getGift().getGiftId()
                    .equals(newItems.get(newItemPosition).getGift().getGiftId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Only these fields count as content. A change to the member-exclusive, disabled
            // or fallback flags also rebinds the cell.
            PurpleVGift oldGift = oldItems.get(oldItemPosition).getGift();
            PurpleVGift newGift = newItems.get(newItemPosition).getGift();
            return oldGift.getGiftName().equals(newGift.getGiftName())
                    && oldGift.getGiftImage().equals(newGift.getGiftImage())
                    && oldGift.getDisplayPrice().equals(newGift.getDisplayPrice())
                    && oldGift.getDisplayExtra().equals(newGift.getDisplayExtra())
                    && oldGift.getUserRemainCount() == newGift.getUserRemainCount()
                    && oldGift.getGiftType() == newGift.getGiftType()
                    && oldGift.getTier().equals(newGift.getTier())
                    && oldGift.isVElectricFallback() == newGift.isVElectricFallback()
                    && oldItems.get(oldItemPosition).isDisabled() == newItems.get(newItemPosition).isDisabled()
                    && oldItems.get(oldItemPosition).isMemberExclusive() == newItems.get(newItemPosition).isMemberExclusive();
        }
    }
}
