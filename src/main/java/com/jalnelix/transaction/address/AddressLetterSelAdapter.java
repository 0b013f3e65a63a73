/*
 * Shows a list of letters in a RecyclerView, one row per LetterBean. setLetters replaces the data
 * and redraws the list. Each bound row shows the bean's letter text, and tapping it passes the
 * bean's own position field to the OnLetterClickListener, not the row index. Until setLetters is
 * called the list is null and the adapter reports zero items.
 */
package com.jalnelix.transaction.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;

import java.io.Serializable;
import java.util.List;

public class AddressLetterSelAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The list is stored by reference in setLetters and stays null until that call.
     */
    private List<LetterBean> letters;

    public interface OnLetterClickListener {
        void onLetterSelected(int position);
    }

    /**
     * The position field is what the click reports, so it can point somewhere other than the row
     * that shows the letter.
     */
    public static class LetterBean implements Serializable {
        public String letter;
        public int position;
    }

    private OnLetterClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever builds LetterViewHolder, and the
        // view type argument is ignored.
        bindItemViewHolder((LetterViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public AddressLetterSelAdapter(Context context, OnLetterClickListener onLetterClickListener) {
        super();
        this.context = context;
        this.listener = onLetterClickListener;
    }

    public void setLetters(List<LetterBean> letters) {
        this.letters = letters;
        notifyDataSetChanged();
    }

    public LetterViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.lib_transaction_address_dialog_letter_sel_item,
                        viewGroup, false);
        return new LetterViewHolder(view);
    }

    /**
     * A fresh click listener is attached on each bind and captures that row's bean, so a recycled
     * view reports the bean it was last bound to. Without a listener, a tap does nothing.
     */
    public void bindItemViewHolder(LetterViewHolder itemViewHolder, int i) {
        final LetterBean bean = letters.get(i);
        itemViewHolder.letterName.setText(bean.letter);
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLetterSelected(bean.position);
                }
            }
        });
    }

    /**
     * Guards the null list so that the RecyclerView can lay out before setLetters has supplied any
     * data.
     */
    public int getItemCount() {
        return letters != null ? letters.size() : 0;
    }

    public static class LetterViewHolder extends RecyclerView.ViewHolder {
        public TextView letterName;

        public LetterViewHolder(View view) {
            super(view);
            this.letterName = view.findViewById(R.id.letter_name);
        }
    }
}
