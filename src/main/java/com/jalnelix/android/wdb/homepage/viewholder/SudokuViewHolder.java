/*
 * Binds a grid card made of an optional background image, an optional header view and a wrapping
 * grid of items shown through a SudokuAdapter in a RecyclerView. initViews builds the flexbox
 * layout manager and the adapter once per holder. Each bindData sets padding from the model's
 * margin and background flags, then builds a SudokuParam from the card's line settings and hands
 * it to the header and the adapter. When the item list is empty, only the header can remain and
 * the grid and background are hidden; the next non-empty bind shows them again.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.SudokuBaseItem;
import com.jalnelix.android.wdb.homepage.model.SudokuCardModel;
import com.jalnelix.android.wdb.homepage.model.SudokuParam;
import com.jalnelix.android.wdb.homepage.view.SudokuHeader;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.feed2.SudokuAdapter;

import java.util.List;
import java.util.Map;

public class SudokuViewHolder extends CardViewHolder<SudokuCardModel> {

    private View sudokuRootView;
    private WdImageView bgImageView;
    private LinearLayout headerContainer;
    private RecyclerView recyclerView;
    /**
     * One adapter per holder, reused across binds; refreshContent replaces its data instead of
     * creating a new adapter.
     */
    private SudokuAdapter adapter;

    public SudokuViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        //内容容器
        recyclerView = itemView.findViewById(R.id.recycler);
        sudokuRootView = itemView.findViewById(R.id.sudoku_root);
        //背景图
        bgImageView = itemView.findViewById(R.id.bg_img);
        //头部容器
        headerContainer = itemView.findViewById(R.id.header_container);
        //创建布局
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(AppUtil.getAppContext());
        //设置自动换行
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        //设置子元素排列方向
        layoutManager.setFlexDirection(FlexDirection.ROW);
        //设置各行子元素排列方式
        layoutManager.setAlignItems(AlignItems.STRETCH);
        //设置主轴元素对齐方式
        layoutManager.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SudokuAdapter(AppUtil.getAppContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Read on the first bind and cached for the holder's lifetime, so later binds skip the lookup.
     */
    private int screenWidth = 0;
    @Override
    public void bindData(int index, View itemView, ViewGroup parent, final SudokuCardModel model) {
        if (model == null|| model.feed==null) {
            return;
        }
        setPosition(index);
        setIndexes(model.frontType, model.cardId);
        if (screenWidth == 0) {
            screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
        }
        boolean withoutMargin=model.feed.withOutMargin;
        int margin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12f);
        // When the model's withOutMargin flag is true, the root gets 12dp of left and right
        // padding; when it is false, all root padding is removed.
        if(withoutMargin){
            sudokuRootView.setPadding(margin, 0, margin, 0);
        }else{
            sudokuRootView.setPadding(0, 0, 0, 0);
        }
        //判断是否存在背景,存在则调整容器的边距
        boolean hasBgImg = !TextUtils.isEmpty(model.feed.bgImg);
        // With a background image, the grid gets this value on the sides and bottom and half of it
        // on top. The half uses integer division, so 33 px gives 16 px. Without a background, the
        // sides get 0 and the top and bottom get the full value.
        int realMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 11f);
        if (hasBgImg) {
            bgImageView.load(model.feed.bgImg);
            recyclerView.setPadding(realMargin,realMargin/2,realMargin,realMargin);
        } else {
            bgImageView.load("");
            recyclerView.setPadding(0,realMargin,0,realMargin);
        }
        if (model.feed.data == null || model.feed.data.isEmpty()) {
            // The header is added whenever headerData is non-null here, while refreshContent also
            // requires its feed to be non-null.
            if(model.feed.headerData != null){
                addHeader(model.feed.headerData, buildParam(model.feed.lineWeight,model.feed.lineCommon,model.feed.lineNum,hasBgImg,screenWidth,withoutMargin));
            } else {
                clearHeader();
            }
            recyclerView.setVisibility(View.GONE);
            bgImageView.setVisibility(View.GONE);
            return;
        }
        refreshContent(model.feed.headerData, model.feed.data, buildParam(model.feed.lineWeight,model.feed.lineCommon,model.feed.lineNum,hasBgImg,screenWidth,withoutMargin));
        // Shown again because an earlier empty bind on this recycled holder may have hidden them.
        recyclerView.setVisibility(View.VISIBLE);
        bgImageView.setVisibility(View.VISIBLE);
    }

    private void refreshContent(SudokuBaseItem headerBaseItem, List<SudokuBaseItem> dataList, SudokuParam param) {
        if (headerBaseItem != null && headerBaseItem.feed!=null) {
            addHeader(headerBaseItem, param);
        } else {
            clearHeader();
        }
        adapter.setData(dataList, param);
    }

    private void addHeader(SudokuBaseItem headerItem, SudokuParam param) {
        // Any previous header is removed first, so the container holds at most one SudokuHeader,
        // and a new one is built on every bind.
        headerContainer.removeAllViews();
        SudokuHeader header = new SudokuHeader(AppUtil.getAppContext());
        header.bindData(headerItem, param);
        headerContainer.addView(header);
    }

    private void clearHeader() {
        headerContainer.removeAllViews();
    }

    /**
     * hasPadding receives whether a background image exists. pageIndex comes from getPositionIndex, so
     * setPosition must already have run.
     */
    private SudokuParam buildParam( Map<Integer, Integer> lineWeight, Map<Integer, Integer> lineCommon, List<Integer> lineNum, boolean hasPadding, int screenWidth, boolean withoutMargin) {
        SudokuParam param = new SudokuParam();
        param.pageIndex = getPositionIndex();
        param.utId = getCardType();
        param.lineNum = lineNum;
        param.lineWeight = lineWeight;
        param.lineCommon = lineCommon;
        param.hasPadding = hasPadding;
        param.screenWidth = screenWidth;
        param.withOutMargin = withoutMargin;
        return param;
    }
}
