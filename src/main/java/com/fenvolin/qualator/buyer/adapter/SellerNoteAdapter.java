package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.ShopOwnerNoteItem;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The seller's shop notes, one of which may be chosen. The chosen note is kept in the publish
 * button's tag and turns the button red; the note of the id given (the one published last) is
 * chosen when a list holding it is set.
 */
public class SellerNoteAdapter extends BaseAdapter {

    private final Context context;
    private final long noteId;
    private final List<ShopOwnerNoteItem> notes = new ArrayList<>();
    private TextView publishButton;
    private int selectedIndex = -1;

    public SellerNoteAdapter(Context context, long noteId) {
        this.context = context;
        this.noteId = noteId;
    }

    public void setPublishButton(TextView publishButton) {
        this.publishButton = publishButton;
    }

    public void setData(List<ShopOwnerNoteItem> data) {
        notes.clear();
        setSelectedIndex(-1);
        appendData(data);
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).getId() == noteId) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    public void appendData(List<ShopOwnerNoteItem> data) {
        if (data != null) {
            notes.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (publishButton != null) {
            boolean chosen = index >= 0 && index < notes.size();
            publishButton.setTag(chosen ? notes.get(index) : null);
            publishButton.setBackgroundColor(Color.parseColor(chosen ? "#f73b3c" : "#b3b3b3"));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public ShopOwnerNoteItem getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wdb_seller_note_item, parent, false);
        }
        ShopOwnerNoteItem note = getItem(position);
        ((WdImageView) convertView.findViewById(R.id.note_img)).showImgWithUri(note.getFace_img());
        ((TextView) convertView.findViewById(R.id.note_title)).setText(note.getTitle());
        ((TextView) convertView.findViewById(R.id.note_summary)).setText(note.getSummary());
        ((TextView) convertView.findViewById(R.id.note_time)).setText(note.getAdd_time_new());
        convertView.setBackgroundColor(position == selectedIndex ? Color.parseColor("#FFF0F0") : Color.WHITE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(position);
            }
        });
        return convertView;
    }
}
