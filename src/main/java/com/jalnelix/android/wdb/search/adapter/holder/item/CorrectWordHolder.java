/*
 * Shows the first suggested correction word in one text view and reports taps on it. bind unwraps
 * the bean and passes its list to bindWords. bindWords sets the text and visibility, then installs
 * a click listener that passes the stored word to the supplied callback and logs a click event.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.CorrectWordsBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 纠错词holder
 */
public class CorrectWordHolder extends SearchItemBaseHolder {

    private TextView keywordView;
    /**
     * Read when the view is tapped, not when it is bound. It is not cleared when a later bind gets
     * an empty list, so it keeps the previous word while the view is hidden.
     */
    String correctWord = "";

    public interface OnKeywordClickListener {
        void onKeywordClick(String keyword);
    }

    private OnKeywordClickListener listener;

    public CorrectWordHolder(ViewGroup parent, LayoutInflater inflater, OnKeywordClickListener listener) {
        super(inflater.inflate(R.layout.wdb_search_correct_wrod, parent, false));
        this.keywordView = itemView.findViewById(R.id.keyword);
        this.listener = listener;
    }

    /**
     * A null bean leaves the view, and its listener, as an earlier bind left them.
     */
    public void bind(CorrectWordsBean correctWordsBean) {
        if (correctWordsBean != null) {
            bindWords(correctWordsBean.correctWords);
        }
    }

    public void bindWords(List<String> correctWordsBean) {
        if (correctWordsBean != null && !correctWordsBean.isEmpty()) {
            correctWord = correctWordsBean.get(0);

            keywordView.setText(correctWord);
            keywordView.setVisibility(View.VISIBLE);
        } else {
            keywordView.setVisibility(View.GONE);
        }
        // Installed on every call, replacing the previous listener, even when the view is hidden.
        keywordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onKeywordClick(correctWord);
                    // The click is tracked only when a listener was supplied.
                    trackCorrectWordClick(correctWord);
                }
            }
        });
    }

    /**
     * Sends the word under the "query" key with the event name "correct_query".
     */
    private void trackCorrectWordClick(String correctWord) {
        JSONObject params = new JSONObject();
        try {
            params.put("query", correctWord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("correct_query", params);
    }
}
