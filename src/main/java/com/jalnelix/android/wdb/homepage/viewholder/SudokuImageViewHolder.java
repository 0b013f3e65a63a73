/*
 * Sizes and fills one cell of a grid of tappable tiles. bindData stores the shared SudokuParam;
 * bindSudokuItem then computes the cell width from the screen width, side padding, 7dp gaps and
 * the row's lineWeight and lineCommon entries, and the height from feed.height or a default. It
 * fits a square item picture to the cell's shorter side, styles the title and subtitle from
 * optional colors, and picks either the mask image or a default background. A tap records a click
 * with a row_index coordinate and opens targetUrl as a static H5 page. bindSudokuItem needs
 * sudokuParam, which only bindData sets.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.SudokuBaseItem;
import com.jalnelix.android.wdb.homepage.model.SudokuParam;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SudokuImageViewHolder extends CardViewHolder<SudokuBaseItem> {

    private WdImageView mainPic;
    private View rootView;
    private TextView title;
    private TextView subTitle;
    private WdImageView itemPic;

    /**
     * Replaced on every bind. The click listener reads this field and sudokuParam when tapped, so
     * it reports the latest bound data.
     */
    private SudokuBaseItem.SudokuBaseBean feed;
    private SudokuParam sudokuParam;

    public SudokuImageViewHolder(View view) {
        super(view);
        initViews(view);
    }

    /**
     * The parameter is not used; all lookups go through itemView.
     */
    @Override
    public void initViews(View view) {
        mainPic = itemView.findViewById(R.id.main_pic);
        rootView = itemView.findViewById(R.id.root_view);
        title = itemView.findViewById(R.id.title);
        subTitle = itemView.findViewById(R.id.sub_title);
        itemPic = itemView.findViewById(R.id.item_pic);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, SudokuBaseItem feedModel) {
        if (feedModel == null || feedModel.feed == null)
            return;

        sudokuParam = feedModel.sudokuParam;

        bindSudokuItem(feedModel, position);
    }

    /**
     * Returns early unless an earlier bindData has stored a non-null sudokuParam.
     */
    public void bindSudokuItem(SudokuBaseItem item, final int position) {
        if (item == null || sudokuParam == null)
            return;
        feed = item.feed;
        final Context context = AppUtil.getAppContext();
        int itemWidth = 0;
        int itemHeight = 0;
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Sizing happens only when the cell is laid out by FlexboxLayoutManager. Otherwise
        // itemWidth and itemHeight stay 0, and a shown item picture is then sized 0 by 0.
        if (layoutParams instanceof FlexboxLayoutManager.LayoutParams) {
            FlexboxLayoutManager.LayoutParams layoutParams1 = (FlexboxLayoutManager.LayoutParams) layoutParams;

            // The side padding in dp is 0, 11, 12 or 23, depending on withOutMargin and
            // hasPadding, before conversion to pixels.
            int outsidePadding = sudokuParam.withOutMargin ? 12 : 0;
            int leftRightPadding = AppUtil.DensityUtil.dip2px(context, sudokuParam.hasPadding ? outsidePadding + 11 : outsidePadding);
            int gapWidth = AppUtil.DensityUtil.dip2px(context, 7);
            // The formula uses integer arithmetic, evaluated left to right. Example: screenWidth
            // 1080, padding 0, gap 21px, 2 slots in the row, lineCommon 1. A weight-1 cell gets
            // (1080-21)/2 = 529. A weight-2 cell gets 529*2/1 + (2-1)*21 = 1079, because it spans
            // the gap it covers.
            layoutParams1.width = (sudokuParam.screenWidth - leftRightPadding * 2 - (sudokuParam.lineWeight.get(feed.line) - 1) * gapWidth)// line用于区分第一列第二列
                    / sudokuParam.lineWeight.get(feed.line)
                    * feed.weight / sudokuParam.lineCommon.get(feed.line) + (feed.weight / sudokuParam.lineCommon.get(feed.line) - 1) * gapWidth;

            // Scaling uses integer math. A height of 300 on a 1080px screen gives 300*1080/750 =
            // 432, and the default of 192 gives 207360/750 = 276.
            if (feed.height > 0) {
                layoutParams1.height = feed.height * sudokuParam.screenWidth / 750;
            } else {
                layoutParams1.height = (sudokuParam.screenWidth * 192) / 750;
            }

            itemHeight = layoutParams1.height;
            itemWidth = layoutParams1.width;
        }


        if (!TextUtils.isEmpty(feed.itemImg)) {
            itemPic.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) itemPic.getLayoutParams();
            int cornerRadius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6f);
            RoundingParams roundingParams;
            // The picture is a square of the cell's shorter side. In a wide cell it takes the
            // height and rounds only its right corners (top-right, bottom-right); otherwise it
            // takes the width and rounds only its top corners.
            if (itemWidth > itemHeight) {
                layoutParams1.width = itemHeight;
                layoutParams1.height = itemHeight;
                roundingParams = RoundingParams.fromCornersRadii(0, cornerRadius, cornerRadius, 0);
            } else {
                layoutParams1.width = itemWidth;
                layoutParams1.height = itemWidth;
                roundingParams = RoundingParams.fromCornersRadii(cornerRadius, cornerRadius, 0, 0);
            }

            // A new hierarchy is built on every bind so that the rounding matches whichever branch
            // above was taken.
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(AppUtil.getAppContext().getResources())
                    .setRoundingParams(roundingParams)
                    .build();
            itemPic.setHierarchy(hierarchy);

            itemPic.load(feed.itemImg);

        } else {
            itemPic.setVisibility(View.GONE);
        }
        title.setText(feed.title);
        if (!TextUtils.isEmpty(feed.titleColor)) {
            title.setTextColor(HomeUiUtil.parseColorOrDefault(feed.titleColor, "#333333"));
        } else {
            title.setTextColor(context.getResources().getColor(R.color.wdb_homepage_black00));
        }

        if (!TextUtils.isEmpty(feed.subTitleColor)) {
            subTitle.setTextColor(HomeUiUtil.parseColorOrDefault(feed.subTitleColor, "#666666"));
        } else {
            subTitle.setTextColor(context.getResources().getColor(R.color.wdb_homepage_black01));
        }
        if (!TextUtils.isEmpty(feed.subTitle)) {
            subTitle.setText(formatText(feed.subTitle));
            subTitle.setVisibility(View.VISIBLE);

            // mutate() gives this view its own drawable state, so setColor does not recolor other
            // views that share the same resource.
            GradientDrawable subTitleBackground = (GradientDrawable) context.getResources().getDrawable(R.drawable.wdb_homepage_bg_double11_title).mutate();
            if (!TextUtils.isEmpty(feed.subTitleBgColor)) {
                subTitleBackground.setColor(HomeUiUtil.parseTagColor(feed.subTitleBgColor));
            } else {
                subTitleBackground.setColor(Color.TRANSPARENT);
            }
            subTitle.setBackgroundDrawable(subTitleBackground);
        } else {
            subTitle.setVisibility(View.GONE);
        }

        // Without a mask image the default background resource shows. With one, the background is
        // cleared with 0 so that only the mask picture is visible.
        if (TextUtils.isEmpty(feed.maskImg)) {
            mainPic.setVisibility(View.GONE);
            rootView.setBackgroundResource(R.drawable.wdb_homepage_sudoku_default_bg);
        } else {
            mainPic.load(feed.maskImg);
            mainPic.setVisibility(View.VISIBLE);
            rootView.setBackgroundResource(0);
        }


        // The listener is removed when targetUrl is empty, so a recycled cell cannot open the
        // previous item's link.
        if (!TextUtils.isEmpty(feed.targetUrl)) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> commitMap = new HashMap<>();
                    commitMap.put("title", feed.title);
                    commitMap.put("url", feed.targetUrl);
                    // position is captured at bind time. buildCoordinate turns it into an index
                    // within the row named by feed.line - 1.
                    commitMap.put("coordinate", buildCoordinate(sudokuParam.lineNum, feed.line - 1, position));
                    commitMap.put("positionIndex", sudokuParam.pageIndex);
                    commitMap.put("cardType", sudokuParam.utId);
                    WDUT.commitClickEvent("body_activity", commitMap);
                    HybridClient.toStaticH5(context, feed.targetUrl);
                }
            });
        } else {
            rootView.setOnClickListener(null);
        }
    }


    /**
     * Turns the literal two-character sequence backslash-n into real line breaks. Null or empty
     * input is returned as is.
     */
    private String formatText(String title) {
        if (!TextUtils.isEmpty(title)) {
            return title.replace("\\n", "\n");
        }
        return title;
    }

    /**
     * 坐标拼接[横轴行.纵轴从1开始计数][纵轴起始坐标位置]
     *
     * @param lineWeight 每行的位置数
     * @param lineNum    行下标
     * @param numIndex   位置下标
     * @return 结果示例["0_2"]
     */
    public String buildCoordinate(List<Integer> lineWeight, int lineNum, int numIndex) {
        // Subtracts the slot counts of all rows before lineNum from numIndex. For example, with
        // counts [2, 3], lineNum 1 and numIndex 4, the result is 4-2 = 2, giving "1_2". If lineNum
        // is past the end, every count is subtracted.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(lineNum + "_");
        for (int i = 0; i < lineWeight.size(); i++) {
            if (i == lineNum) {
                break;
            }
            numIndex -= lineWeight.get(i);
        }
        stringBuilder.append(numIndex);
        return stringBuilder.toString();
    }

}
