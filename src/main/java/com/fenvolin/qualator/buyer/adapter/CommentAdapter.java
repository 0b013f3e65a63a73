/*
 * Shows comments as rows with user name, text, date and avatar. setComments replaces the list and
 * addComments appends to it, so a first page and later pages appear in order.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.comment.CommentModel;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

    private ArrayList comments = new ArrayList();

    public void setComments(ArrayList list) {
        // A null list clears all rows; the list is notified either way.
        comments.clear();
        if (list != null) {
            comments.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addComments(ArrayList list) {
        // New rows go after the existing ones; a null list adds nothing but still notifies.
        if (list != null) {
            comments.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null; rows are read only through getView.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommentAdapter$ViewHolder viewHolder;
        // Each row is inflated once, and a recycled row reuses its tagged holder.
        if (view == null) {
            LayoutInflater inflater = AppUtil.getInflater();
            view = inflater.inflate(R.layout.list_item_comment, viewGroup, false);
            viewHolder = new CommentAdapter$ViewHolder();
            ButterKnife.inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CommentAdapter$ViewHolder) view.getTag();
        }

        CommentModel item = (CommentModel) comments.get(i);
        viewHolder.textUsername.setText(item.getUserName());
        viewHolder.textComment.setText(item.getContent());
        viewHolder.textCommentDate.setText(item.getDate());
        // A null or empty avatar URL is replaced with an empty string, so the loader always gets a
        // non-null value.
        ImageFetcher.load(viewHolder.ivUser,TextUtils.isEmpty(item.getAvatarUrl()) ? "" : item.getAvatarUrl());
        return view;
    }
}
