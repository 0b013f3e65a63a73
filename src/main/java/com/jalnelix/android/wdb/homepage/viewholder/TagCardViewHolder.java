/*
 * Binds a card of category tags from CategoryTagsModel.feed.labelCards, each tag shown as an image
 * with a "#"-prefixed title. The card shows either two slots or all five. visibleCountFor picks
 * the count from the list size, setExtraVisible shows or hides slots three to five and the second
 * line, and bindData fills the leading slots and blanks the rest. Tapping a tag image commits a
 * click event and opens the tag detail page.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CategoryTagsModel;
import com.jalnelix.android.wdb.homepage.model.HomeTagItemBean;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

public class TagCardViewHolder extends CardViewHolder<CategoryTagsModel> {

    /**
     * Reset on every bind to 2 or 5 by visibleCountFor.
     */
    private int tagCount = 5;
    private static final int MIN_VISIBLE_TAGS = 2;
    private static final int MAX_TAGS = 5;
    private WdImageView[] tagImages = new WdImageView[MAX_TAGS];
    private TextView[] tagTitles = new TextView[MAX_TAGS];
    private TextView recReasonText;
    private View lineTwo;

    public TagCardViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        // The id order fixes the slot order; index i pairs the i-th image with the i-th title.
        int[] tagImgIds = {R.id.pic_one, R.id.pic_two, R.id.pic_three, R.id.pic_four, R.id.pic_five};
        int[] tagTitleIds = {R.id.title_one, R.id.title_two, R.id.title_three, R.id.title_four, R.id.title_five};
        recReasonText = itemView.findViewById(R.id.sub_one);
        lineTwo = itemView.findViewById(R.id.line_two);
        for (int i = 0; i < MAX_TAGS; i++) {
            tagImages[i] = (WdImageView) itemView.findViewById(tagImgIds[i]);
            tagTitles[i] = (TextView) itemView.findViewById(tagTitleIds[i]);
        }
    }

    @Override
    public void bindData(final int position, View parent, ViewGroup container, CategoryTagsModel itemData) {
        // Returns before setPosition, so a missing or empty labelCards list leaves the previous
        // card showing.
        if (itemData == null || itemData.feed == null || itemData.feed.labelCards == null
                || itemData.feed.labelCards.isEmpty()) {
            return;
        }
        setPosition(position);
        setItemIndex(itemData.frontType);
        // Three cards give 2 slots; five or more give 5, so with seven cards only the first five
        // appear.
        tagCount = visibleCountFor(itemData.feed.labelCards.size());
        // Runs before the fill loop, so the loop's VISIBLE calls on used slots win over the flag
        // set here.
        setExtraVisible(tagCount == MAX_TAGS);
        // This differs from tagCount only for a single card: 1 card gives indexMax 1, and slot
        // index 1 is then made invisible below.
        int indexMax = Math.min(tagCount, itemData.feed.labelCards.size());
        for (int i = 0; i < indexMax; i++) {
            final HomeTagItemBean item = itemData.feed.labelCards.get(i);
            tagImages[i].setVisibility(View.VISIBLE);
            tagTitles[i].setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.tag)) {
                tagTitles[i].setText("#" + item.tag);
            } else {
                tagTitles[i].setText("");
            }
            // Only the first card's recReason drives the single reason text.
            if (i == 0) {
                if (!TextUtils.isEmpty(item.recReason)) {
                    recReasonText.setText(item.recReason);
                    recReasonText.setVisibility(View.VISIBLE);
                } else {
                    recReasonText.setVisibility(View.GONE);
                }
            }
            tagImages[i].load(item.tagImage);

            tagImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed to bindData is captured here. Tracking in openTagDetail
                    // reports getPositionIndex() instead.
                    openTagDetail(item.tag, item.tagId, item.spoor, position);
                }
            });
        }
        // Trailing slots become INVISIBLE, keeping the layout width; this loop runs only when
        // there are fewer cards than tagCount.
        for (int i = indexMax; i < tagCount; i++) {
            tagImages[i].setVisibility(View.INVISIBLE);
            tagTitles[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Slots 0 and 1 are never touched here; only indexes from MIN_VISIBLE_TAGS up to MAX_TAGS and
     * the second line change.
     */
    private void setExtraVisible(boolean visible) {
        int flag;
        if (visible) {
            flag = View.VISIBLE;
        } else {
            flag = View.GONE;
        }
        lineTwo.setVisibility(flag);
        for (int i = MIN_VISIBLE_TAGS; i < MAX_TAGS; i++) {
            tagImages[i].setVisibility(flag);
            tagTitles[i].setVisibility(flag);
        }
    }

    /**
     * Tracks with the holder's stored indexes, then routes with the app context and a Bundle
     * holding the tag name and id.
     */
    private void openTagDetail(String tagName, String tagId, String spoor, int position) {
        final Map<String, String> params = new NullMap<>();
        params.put("tagId", tagId);
        params.put("spoor", spoor);
        params.put("positionIndex", getPositionIndex());
        params.put("cardType", getItemIndex());

        WDUT.commitClickEvent("tag_relate_tag", params);

        Bundle bundle = new Bundle();
        bundle.putString("tagName", tagName);
        bundle.putString("tagId", tagId);
        WDBRoute.shopTagDetail(HomeUiUtil.getAppContext(), bundle);
    }

    /**
     * The cut-off is five: any size below it shows the two-slot layout.
     */
    private int visibleCountFor(int size) {
        if (size < 5) {
            return MIN_VISIBLE_TAGS;
        }
        return MAX_TAGS;
    }
}
