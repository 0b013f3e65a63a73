/*
 * Lists manicurists, showing for each a photo, name, rating, service count, distance, up to two
 * tags and a selection icon. setItems replaces the list and redraws it. getView binds a row and
 * stores the row position as a tag on the selection icon and on the info area, whose click
 * listeners are created with this adapter. selectedPosition decides which row shows the selected
 * icon, and getSelected returns that manicurist.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.manicure.Manicurist;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.ArrayList;

public class ManicuristAdapter extends BaseAdapter {
    ArrayList items = new ArrayList();
    /**
     * Starts at 0, so the first manicurist counts as selected until the field is changed.
     */
    int selectedPosition;
    ManicuristListener listener;

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public void setListener(ManicuristListener listener){
        this.listener = listener;
    }

    public void setItems(ArrayList list){
        items.clear();
        if (list != null){
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public Manicurist getSelected(){
        // Returns null when the selection lies past the end of the list, such as index 0 on an
        // empty list.
        return selectedPosition < items.size() ? (Manicurist) items.get(selectedPosition) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Manicurist getEntry(int position) {
        // Returns null for any position at or past the list size.
        return position < items.size() ? (Manicurist) items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ManicuristAdapter$ViewHolder holder;
        View view;
        if (convertView == null){
            view = AppUtil.getInflater().inflate(2130903088,parent,false);
            holder = new ManicuristAdapter$ViewHolder();
            ButterKnife.inject(holder, view);
            view.setTag(holder);
            // The listeners are created once per inflated row. The position tags set below are
            // refreshed on every bind, so they follow view recycling.
            holder.ivManicuristSelection.setOnClickListener(new ManicuristSelectClickListener(this));
            holder.manicuristInfoView.setOnClickListener(new ManicuristInfoClickListener(this));
        }else{
            view = convertView;
            holder = (ManicuristAdapter$ViewHolder) convertView.getTag();
        }

        // Binding is skipped for any position beyond the list.
        if (position < items.size()){
            Manicurist entry = (Manicurist) items.get(position);

            holder.textManicurist.setText(entry.getName());
            holder.ratingBar.setRating((float) entry.getRating());
            holder.textManicuristServeTimes.setText(AppUtil.getAppContext().getString(2131361991,entry.getServiceTimes()));
            // 距离由米换算为公里
            holder.textManicuristDistance.setText(AppUtil.getAppContext().getString(2131361984,(float)entry.getDistance()/1000));
            holder.ivManicuristSelection.setTag(Integer.valueOf(position));
            holder.manicuristInfoView.setTag(Integer.valueOf(position));

            ArrayList<String> photos = entry.getPhotos();
            // An empty string is passed when the manicurist has no photos.
            ImageFetcher.load(holder.ivManicurist, photos != null && photos.size() > 0 ? photos.get(0) : "");
            if (position == selectedPosition){
                holder.ivManicuristSelection.setImageResource(2130837520);
            }else{
                holder.ivManicuristSelection.setImageResource(2130837519);
            }

            ArrayList<String> tags = entry.getTags();
            // Tags are cleared first so that a recycled row does not keep the previous
            // manicurist's tags.
            holder.tagView.clearTags();
            if (tags != null && tags.size() > 0){
                // At most two tags are shown. Five tags give a 2-slot array filled from subList(0,
                // 2), and one tag gives a 1-slot array.
                int maxTagNum = 2;
                String[] maxTags = new String[ Math.min(maxTagNum,tags.size())];
                tags.subList(0,maxTags.length).toArray(maxTags);
                holder.tagView.setTags(maxTags);
                holder.tagView.setVisibility(View.VISIBLE);
            }else{
                // GONE removes the tag row's space when there are no tags.
                holder.tagView.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
