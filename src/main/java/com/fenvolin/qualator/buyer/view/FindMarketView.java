/*
 * Builds a fixed block of five image banners and fills them from the first five items of a
 * section. computeLayoutSizes adds a white strip and the inflated cell_find_market layout to this
 * view, looks up the banners, and sizes them from the screen width. The first banner takes a tall
 * slot and the other four are squares one third of the width. renderSection only binds images and
 * click listeners to banners already in place, so it needs computeLayoutSizes to have run and
 * never adds or removes children. Items past the fifth are ignored.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.FindItem;
import com.fenvolin.qualator.buyer.model.FindSection;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 行情区域View
 *
 */
public class FindMarketView extends FindBaseView {

    /**
     * The five banners from cell_find_market; they keep their positions from that layout and are
     * only resized here.
     */
    private SimpleDraweeView bannerFirst;
    private SimpleDraweeView bannerSecond;
    private SimpleDraweeView bannerThird;
    private SimpleDraweeView bannerFourth;
    private SimpleDraweeView bannerFifth;

    public FindMarketView(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {
        this.setPadding(0, 0, 0, 0);

        // White strip inserted as the first child, at least horizontalPadding tall, above the
        // banner block.
        View whiteView = new View(getContext());
        whiteView.setMinimumHeight(horizontalPadding);
        whiteView.setBackgroundColor(getResources().getColor(R.color.white));
        this.addView(whiteView,0 );

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.cell_find_market, null);
        // The inflated layout's left padding is reused as the outer margin on both sides, the
        // bottom margin below the block and the gap inside the first banner's height.
        int padding = rootView.getPaddingLeft();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = padding;
        this.addView(rootView, layoutParams);

        // These lookups succeed only because rootView was added to this view just above.
        bannerFirst = findViewById(R.id.banner_1);
        bannerSecond = findViewById(R.id.banner_2);
        bannerThird = findViewById(R.id.banner_3);
        bannerFourth = findViewById(R.id.banner_4);
        bannerFifth = findViewById(R.id.banner_5);

        // Example: width 1080 and padding 30 give totalWidth 1020 and smallSpacing 340. With
        // totalWidth 1000 it is 333, and the remainder of 1 goes to the first banner.
        int totalWidth = AppUtil.getScreenWidth(getContext()) - (padding * 2);
        int smallSpacing = totalWidth / 3;

        // The banners' parent in the layout must be a RelativeLayout for this cast to hold.
        RelativeLayout.LayoutParams firstParams = (RelativeLayout.LayoutParams) bannerFirst.getLayoutParams();
        // The first banner is one column wide plus the division remainder, and two squares plus
        // one padding tall, e.g. 340 + 30 + 340 = 710.
        if(firstParams == null){
            firstParams = new RelativeLayout.LayoutParams(smallSpacing + totalWidth % 3, smallSpacing  + padding + smallSpacing);
        }else{
            firstParams.width = smallSpacing + totalWidth % 3;
            firstParams.height = smallSpacing + padding + smallSpacing;
        }
        bannerFirst.setLayoutParams(firstParams);

        // The other four banners are each smallSpacing square.
        RelativeLayout.LayoutParams secondParams = (RelativeLayout.LayoutParams) bannerSecond.getLayoutParams();
        if(secondParams == null){
            secondParams = new RelativeLayout.LayoutParams(smallSpacing, smallSpacing);
        }else{
            secondParams.width = smallSpacing ;
            secondParams.height = smallSpacing ;
        }
        bannerSecond.setLayoutParams(secondParams);

        RelativeLayout.LayoutParams thirdParams = (RelativeLayout.LayoutParams) bannerThird.getLayoutParams();
        if(thirdParams == null){
            thirdParams = new RelativeLayout.LayoutParams(smallSpacing, smallSpacing);
        }else{
            thirdParams.width = smallSpacing ;
            thirdParams.height = smallSpacing ;
        }
        bannerThird.setLayoutParams(thirdParams);

        RelativeLayout.LayoutParams fourthParams = (RelativeLayout.LayoutParams) bannerFourth.getLayoutParams();
        if(fourthParams == null){
            fourthParams = new RelativeLayout.LayoutParams(smallSpacing, smallSpacing);
        }else{
            fourthParams.width = smallSpacing ;
            fourthParams.height = smallSpacing ;
        }
        bannerFourth.setLayoutParams(fourthParams);

        RelativeLayout.LayoutParams fifthParams = (RelativeLayout.LayoutParams) bannerFifth.getLayoutParams();
        if(fifthParams == null){
            fifthParams = new RelativeLayout.LayoutParams(smallSpacing, smallSpacing);
        }else{
            fifthParams.width = smallSpacing ;
            fifthParams.height = smallSpacing ;
        }
        bannerFifth.setLayoutParams(fifthParams);

    }

    @Override
    protected void renderSection(FindSection section) {
        int itemCount = section.items.size();
        // The switch maps indices 0 to 4 to the banners; later indices leave bannerItem null and
        // are skipped. With fewer than five items, the unused banners keep whatever they showed
        // before.
        for (int i = 0; i < itemCount; i++) {
            SimpleDraweeView bannerItem = null;
            switch (i) {
                case 0:
                    bannerItem = bannerFirst;
                    break;
                case 1:
                    bannerItem = bannerSecond;
                    break;
                case 2:
                    bannerItem = bannerThird;
                    break;
                case 3:
                    bannerItem = bannerFourth;
                    break;
                case 4:
                    bannerItem = bannerFifth;
                    break;
            }
            if(bannerItem != null){
                bindBannerItem(i, bannerItem, (FindItem) section.items.get(i));
            }
        }
    }

    private void bindBannerItem(int position, SimpleDraweeView bannerView, final FindItem findItem){
        // The listener receives the banner's index, 0 to 4.
        bannerView.setOnClickListener(new MarketItemClickListener(this, findItem, position));
        ImageFetcher.load(bannerView, findItem.imageUrl);
    }

}
