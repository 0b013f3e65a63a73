package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.homepage.result.SimilarUserResponse;

import java.util.ArrayList;
import java.util.List;

import melrelor.feed2.SimilarUserAdapter;

/**
 * The row of users similar to the profile's owner, shown under the profile header after following.
 */
public class RecmendShopCard extends LinearLayout {
    private final SimilarUserAdapter adapter = new SimilarUserAdapter();

    public RecmendShopCard(Context context) {
        this(context, null);
    }

    public RecmendShopCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText("你可能感兴趣的人");
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding / 2);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @SuppressWarnings("unchecked")
    public void setData(List<SimilarUserResponse.SimilarUser> users) {
        List<Object> data = new ArrayList<>();
        if (users != null) {
            data.addAll(users);
        }
        adapter.setNewData(data);
    }

    public void clear() {
        adapter.clearAll();
    }
}
