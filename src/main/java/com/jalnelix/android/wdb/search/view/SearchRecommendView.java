package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

/**
 * "Try these" footer of the goods results: other keywords to search, each one a button.
 */
public class SearchRecommendView extends LinearLayout {

    public interface ClickViewListener {
        void onClick(View view, String keyword, String guideType);
    }

    private final FlowLayout wordsLayout;

    public SearchRecommendView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wdb_search_recommend_view, this, true);
        wordsLayout = findViewById(R.id.recommend_words);
    }

    /**
     * Shows the guide words of the answer as the list's footer; without words the footer is
     * removed.
     */
    public void setData(WdRecyclerView recyclerView, RespSearchItemResult result, final ClickViewListener listener) {
        recyclerView.removeFooterView(this);
        wordsLayout.removeAllViews();
        if (result == null || result.guideWords == null || result.guideWords.isEmpty()) {
            return;
        }
        final String guideType = result.guideType;
        for (final String word : result.guideWords) {
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            TextView wordView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.wdb_search_history_word, wordsLayout, false);
            wordView.setText(word);
            wordView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v, word, guideType);
                    }
                }
            });
            wordsLayout.addView(wordView);
        }
        if (wordsLayout.getChildCount() > 0) {
            recyclerView.addFooterView(this);
        }
    }
}
