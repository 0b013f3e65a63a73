/*
 * Sizes one grid cell and fills it with a title, a subtitle and a single picture. bindData stores
 * the shared SudokuParam, and bindSudokuItem computes the cell width from the screen width, side
 * padding, 7dp gaps and the row's lineWeight and lineCommon entries, and the height from
 * feed.height or a default. The title and subtitle take optional colors, and the subtitle gets its
 * own mutable background. Only mainPic is tappable: a tap records a click with a row_index
 * coordinate and opens targetUrl as a static H5 page. bindSudokuItem requires sudokuParam, which
 * only bindData sets.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class SudokuTextViewHolder extends CardViewHolder<SudokuBaseItem> {


    /**
     * Replaced on every bind. The click listener reads this field and sudokuParam when tapped, not
     * when it was created.
     */
    private SudokuBaseItem.SudokuBaseBean feed;
    private SudokuParam sudokuParam;

    private WdImageView mainPic;
    private View rootView;
    private TextView title;
    private TextView subTitle;

    /**
     * The constructor argument is the whole item view. The rootView field is a separate child
     * looked up by R.id.root_view.
     */
    public SudokuTextViewHolder(View rootView) {
        super(rootView);
        initViews(rootView);
    }

    @Override
    public void initViews(View itemView) {
        mainPic = itemView.findViewById(R.id.main_pic);
        rootView = itemView.findViewById(R.id.root_view);
        title = itemView.findViewById(R.id.title);
        subTitle = itemView.findViewById(R.id.sub_title);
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

        // The side padding in dp is 0, 11, 12 or 23, depending on withOutMargin and hasPadding,
        // before conversion to pixels.
        int outsidePadding = sudokuParam.withOutMargin ? 12 : 0;
        int leftRightPadding = AppUtil.DensityUtil.dip2px(context, sudokuParam.hasPadding ? outsidePadding + 11 : outsidePadding);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Size is set only under FlexboxLayoutManager. With any other layout params, the cell
        // keeps whatever size its layout gives it.
        if (layoutParams instanceof FlexboxLayoutManager.LayoutParams) {
            FlexboxLayoutManager.LayoutParams layoutParams1 = (FlexboxLayoutManager.LayoutParams) layoutParams;
            int gapWidth = AppUtil.DensityUtil.dip2px(context, 7);
            // Integer arithmetic, left to right. Example: screenWidth 1080, padding 0, gap 21px, 3
            // slots in the row, lineCommon 1, weight 1: (1080-42)/3 = 346. With weight 2: 346*2 +
            // 21 = 713.
            layoutParams1.width = (sudokuParam.screenWidth - leftRightPadding * 2 - (sudokuParam.lineWeight.get(feed.line) - 1) * gapWidth)// line用于区分第一列第二列
                    / sudokuParam.lineWeight.get(feed.line)
                    * feed.weight / sudokuParam.lineCommon.get(feed.line)
                    + (feed.weight / sudokuParam.lineCommon.get(feed.line) - 1) * gapWidth;

            // A height of 300 on a 1080px screen gives 300*1080/750 = 432, and the default of 192
            // gives 276, both truncated by integer division.
            if (feed.height > 0) {
                layoutParams1.height = feed.height * sudokuParam.screenWidth / 750;
            } else {
                layoutParams1.height = (sudokuParam.screenWidth * 192) / 750;
            }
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

            // mutate() keeps the color change local to this view's copy of the shared drawable
            // resource.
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

        // itemImg is loaded on every bind, even when empty, and mainPic is never hidden.
        mainPic.load(feed.itemImg);

        // With no targetUrl the listener is cleared, so a recycled cell cannot open an earlier
        // item's link.
        if (!TextUtils.isEmpty(feed.targetUrl)) {
            mainPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> commitMap = new HashMap<>();
                    commitMap.put("title", feed.title);
                    commitMap.put("url", feed.targetUrl);
                    // position is captured at bind time, and feed.line - 1 is passed as the row
                    // index.
                    commitMap.put("coordinate", buildCoordinate(sudokuParam.lineNum, feed.line - 1, position));
                    commitMap.put("positionIndex", sudokuParam.pageIndex);
                    commitMap.put("cardType", sudokuParam.utId);
                    WDUT.commitClickEvent("body_activity", commitMap);
                    HybridClient.toStaticH5(context, feed.targetUrl);
                }
            });
        } else {
            mainPic.setOnClickListener(null);
        }
    }

    /**
     * Replaces the literal sequence backslash-n with a real newline. Null or empty input is
     * returned unchanged.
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
        // Subtracts the slot counts of the rows before lineNum from numIndex. For example, with
        // counts [3, 2], lineNum 1 and numIndex 4, the result is 4-3 = 1, giving "1_1".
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
