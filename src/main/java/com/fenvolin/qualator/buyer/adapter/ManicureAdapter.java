/*
 * Shows beauty service items two to a list row. The constructor reads padding sizes and builds one
 * square LayoutParams for cover images from half the screen width. setItems replaces the backing
 * list and addItems appends to it, and both trigger a redraw. getView maps row r to items 2r and
 * 2r+1, and bindItem fills a slot with its cover, name, price, tag text and a click listener tied
 * to that item.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.manicure.BeautyServiceItem;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.ArrayList;

public class ManicureAdapter extends BaseAdapter{

    private ArrayList items = new ArrayList();
    private int topPadding = 0;
    private int horizontalPadding = 0;
    private RelativeLayout.LayoutParams itemLayoutParams;
    Context context;

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public ManicureAdapter(Context context ) {
        this.context = context;

        // Both paddings come from the same dimension resource.
        topPadding = context.getResources().getDimensionPixelSize(2131099694);
        horizontalPadding = context.getResources().getDimensionPixelSize(2131099694);

        // image 的size
        int px = AppUtil.getScreenWidth(context) / 2;
        // A 1080-pixel screen with 24 pixels of padding gives px = 540 and a cover of 516 by 516
        // pixels. This one LayoutParams object is set on every cover image.
        itemLayoutParams = new RelativeLayout.LayoutParams(px - horizontalPadding, px - horizontalPadding );

    }

    public void setItems(ArrayList array){
        items.clear();
        if (array != null){
            items.addAll(array);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing items; null adds nothing but still triggers a redraw.
     */
    public void addItems(ArrayList array){
        if (array != null){
            items.addAll(array);
        }
        notifyDataSetChanged();
    }

    // 每行显示两个
    @Override
    public int getCount() {
        // Rounds up: 5 items give 5/2+1 = 3 rows, and 4 items give 2 rows.
        return items.size() % 2 == 1 ? items.size() / 2 + 1 : items.size() / 2;
    }

    public BeautyServiceItem getEntry(int position) {
        // Indexes the item list directly and returns null outside 0..size-1.
        return position >= 0 && position < items.size() ? (BeautyServiceItem) items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ManicureAdapter$ViewHolder holder;
        View view ;
        if (convertView == null){
            holder = new ManicureAdapter$ViewHolder();
            // The row is inflated with a null parent, so the layout's root layout parameters are
            // not applied.
            view = AppUtil.getInflater().inflate(2130903084,null);
            ButterKnife.inject(holder, view);
            view.setTag(holder);
        }else {
            view = convertView;
            holder = (ManicureAdapter$ViewHolder) convertView.getTag();
        }

        // Only the first row gets top padding. Padding is reset on every bind because a recycled
        // row may once have been row 0.
        if (position == 0){
            // 增加topPadding,以家空间
            holder.itemView.setPadding(horizontalPadding,topPadding,horizontalPadding,0);
        }else{
            holder.itemView.setPadding(horizontalPadding,0,horizontalPadding,0);
        }

        bindItem(holder.subItem1 , (BeautyServiceItem) items.get(position * 2));
        // The second slot is shown only when item 2r+1 exists. With 5 items, row 2 shows item 4
        // and hides subItem2 with GONE.
        if (position * 2 + 1 < items.size()){
            holder.subItem2.setVisibility(View.VISIBLE);
            bindItem(holder.subItem2 , (BeautyServiceItem) items.get(position * 2 + 1));
        }else{
            holder.subItem2.setVisibility(View.GONE);
        }

        return view;
    }

    private void bindItem( View item, BeautyServiceItem entry){
        // A new listener holding this entry is created on every bind, so a recycled slot's
        // listener always holds the item the slot now shows.
        item.setOnClickListener(new ManicureItemClickListener(this,entry));
        SimpleDraweeView ivCover = item.findViewById(R.id.iv_manicure_cover);
        ivCover.setLayoutParams(itemLayoutParams);

        TextView textName = item.findViewById(R.id.text_manicure_name);
        TextView textPrice = item.findViewById(R.id.text_manicure_price);
        TextView textTag = item.findViewById(R.id.text_manicure_tag);

        ImageFetcher.load(ivCover, entry.getCoverUrl());
        textName.setText(entry.getName());
        // The price text is a string resource followed by the price as text, passed through
        // AppUtil.subZeroAndDot.
        textPrice.setText(context.getString(2131362096) + AppUtil.subZeroAndDot(String.valueOf(entry.getPrice())));
        // INVISIBLE keeps the tag's space in the slot when there is no tag text.
        if (TextUtils.isEmpty(entry.getTagText())){
            textTag.setVisibility(View.INVISIBLE);
        }else{
            textTag.setText(entry.getTagText());
            textTag.setVisibility(View.VISIBLE);
        }
    }


    public void clearItems() {
        items.clear();
    }
}
