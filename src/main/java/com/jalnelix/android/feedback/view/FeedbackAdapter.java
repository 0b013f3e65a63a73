package com.jalnelix.android.feedback.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.feedback.R;
import com.jalnelix.android.feedback.thor.model.FeedbackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback talk: the service's messages on the left, the user's on the right, oldest first.
 */
public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.MessageHolder> {

    private static final int ROLE_SERVICE = 1;

    private final List<FeedbackItem> items = new ArrayList<>();

    /** Shows these messages in place of the list's. */
    public void setItems(List<FeedbackItem> newItems) {
        if (newItems != items) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
        }
        notifyDataSetChanged();
    }

    /** Shows this one message alone. */
    public void showItem(FeedbackItem item) {
        items.clear();
        items.add(item);
        notifyDataSetChanged();
    }

    /** Puts an older page above the messages shown. */
    public void insertItems(List<FeedbackItem> older) {
        items.addAll(0, older);
        notifyItemRangeInserted(0, older.size());
    }

    public void appendItem(FeedbackItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).roleType == ROLE_SERVICE ? ROLE_SERVICE : 0;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == ROLE_SERVICE ? R.layout.wdfeedback_item_service : R.layout.wdfeedback_item_user;
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        holder.content.setText(items.get(position).content);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class MessageHolder extends RecyclerView.ViewHolder {
        final TextView content;

        MessageHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.wdfeedback_item_content);
        }
    }
}
