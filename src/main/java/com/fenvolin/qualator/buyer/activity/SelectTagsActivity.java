/*
 * Shows a screen where the user picks one tag from a recommended list or a recent-history list, or
 * types a new one. The incoming FeedSelectTagBean (extra "tag") says which tag is already chosen
 * and whether that tag came from history. Recommended tags come from remote config or from
 * defaultTags, and history arrives asynchronously from TagsCacheAgent. Each pick takes the same
 * path: it logs a click event, adds the tag to the history cache, then finishWithTag writes the
 * updated bean back as the RESULT_OK extra "tag" and closes the screen.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;
import com.fenvolin.qualator.buyer.model.feed.FeedSelectTagBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.TagsCacheAgent;
import com.fenvolin.qualator.buyer.widget.TagCreateDialog;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;

@NavAuth
public class SelectTagsActivity extends DefaultActivity {

    private FlexboxLayout selectTagsLayout;
    private FlexboxLayout historyTagsLayout;
    private TextView historyTitle;
    private TextView createTagButton;
    /**
     * Parallel to the children of selectTagsLayout, so index i holds the view for recommended tag
     * i; finishWithTag indexes it by the bean's stored position.
     */
    private TextView[] selectTagViews;
    private TextView[] historyTagViews;
    /**
     * Set only by the TagsCacheAgent callback, so it stays null until then and history cannot be
     * built before it arrives.
     */
    private LruCache<String, String> tagCache;
    /**
     * The bean passed in and handed back. Its position is the recommended-tag index or -1, and
     * isCache marks a history or newly typed pick.
     */
    private FeedSelectTagBean tagBean;
    /**
     * Fallback recommended list, used when the config value is missing or does not parse.
     */
    private String[] defaultTags = {"", "", "",
            "", "",
            "", "",
            "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_select_tags_layout);
        initViews();
    }

    private void initViews() {
        // A missing extra yields a fresh bean, so later code reads tagBean without null checks.
        tagBean = (FeedSelectTagBean) getIntent().getSerializableExtra("tag");
        if (tagBean == null) {
            tagBean = new FeedSelectTagBean();
        }
        selectTagsLayout = findViewById(R.id.select_tags);
        historyTagsLayout = findViewById(R.id.tags_history);
        historyTitle = findViewById(R.id.tags_history_title);
        createTagButton = findViewById(R.id.create_tag_btn);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        createTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A typed tag is handled like a history pick, with position -1 and isCache true.
                TagCreateDialog.show(SelectTagsActivity.this, "", new TagCreateDialog.TagCreateListener() {
                    @Override
                    public void onTagCreated(final String tag) {
                        trackTagClick(tag, "send_pic_tag_new");
                        saveTagHistory(tag);
                        finishWithTag(-1, tag, true);
                    }
                });
            }
        });
        // Recommended tags are drawn synchronously, while history waits for the cache callback
        // below, so the two sections can appear at different times.
        loadRecommendTags(tagBean.tag);
        TagsCacheAgent.getInstance().getCaches(this, TagsCacheAgent.CacheType.TAGCACHE.name(), new FileUtil.Action() {
            @Override
            public void call(Object o) {
                // The agent hands back an untyped object, which is cast to the string LruCache
                // kept for TAGCACHE.
                onCacheReady((LruCache<String, String>) o);
            }

            public void onCacheReady(LruCache<String, String> cache) {
                tagCache = cache;
                loadHistoryTags();
            }
        });
    }

    private void loadRecommendTags(String selectedTag) {
        // The value is expected to be a JSON array of strings; for example ["a","b"] gives two
        // tags in that order.
        String result = AppConfig.getString("wdDynamicRecommendTag");
        if (result == null) {
            showRecommendTags(Arrays.asList(defaultTags), selectedTag);
        } else {
            try {
                JSONArray jsonArray = new JSONArray(result);
                List<String> tags = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    tags.add(jsonArray.getString(i));
                }
                showRecommendTags(tags, selectedTag);
            } catch (Exception e) {
                showRecommendTags(Arrays.asList(defaultTags), selectedTag);
            }
        }
    }

    /**
     * Sends a click analytics event with ut as its event ID and the tag under the key tagName.
     */
    private void trackTagClick(String tag, String ut) {
        Map<String, String> args = new HashMap<>();
        args.put("tagName", tag);
        WDUT.commitClickEvent(ut, args);
    }

    private void loadHistoryTags() {
        if (tagCache != null && tagCache.size() > 0) {
            //倒序填充到历史里
            List<String> tags = getHistoryTagList();
            int size;
            // Caps the section at ten views. With 15 cached tags, size is 10 and only the ten most
            // recent are shown; with 4 cached tags, all 4 are shown.
            if (tagCache.size() > 10) {
                size = 10;
            } else {
                size = tags.size();
            }
            LayoutInflater inflater = LayoutInflater.from(AppUtil.getAppContext());
            historyTagViews = new TextView[size];
            for (int i = 0; i < size; i++) {
                // When the incoming tag came from history, the first (most recent) entry is drawn
                // in the selected style, and the click handler below ignores it.
                if (tagBean.isCache && i == 0) {
                    historyTagViews[i] = (TextView) inflater.inflate(R.layout.select_tags_model_selected, null);
                } else {
                    historyTagViews[i] = (TextView) inflater.inflate(R.layout.select_tags_model, null);
                }
                historyTagViews[i].setText(tags.get(i));
                // Stores the index on the view so the shared listener can tell the first entry
                // apart.
                historyTagViews[i].setTag(i);
                historyTagViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();
                        if (!tagBean.isCache || position != 0) {
                            TextView tagView = (TextView) view;
                            String tag = tagView.getText().toString();
                            tagView.setTextColor(getResources().getColor(R.color.wdb_red00));
                            tagView.setBackgroundResource(R.drawable.bg_select_tags_red);
                            trackTagClick(tag, "send_pic_tag_his");
                            saveTagHistory(tag);
                            finishWithTag(-1, tag, true);
                        }
                    }
                });
                historyTagsLayout.addView(historyTagViews[i]);
                // Reads back the params that addView assigned, taking child i to be the view just
                // added. The margins are set after addView, once FlexboxLayout params exist.
                FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) historyTagsLayout.getChildAt(i).getLayoutParams();
                layoutParams.rightMargin = 40;
                layoutParams.bottomMargin = 20;
                historyTagsLayout.getChildAt(i).setLayoutParams(layoutParams);
            }
        } else {
            // With no cache or an empty one, the history section and its title are both hidden.
            historyTitle.setVisibility(View.GONE);
            historyTagsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns cached values newest first. LruCache.snapshot orders entries from least to most
     * recently used, so walking a copy backwards from its end reverses that order. Entries A, B, C
     * used in that order come out as C, B, A.
     */
    private List<String> getHistoryTagList() {
        List<String> result = new ArrayList<>();
        if (tagCache != null && tagCache.size() >= 1) {
            // The cast relies on snapshot returning a LinkedHashMap.
            LinkedHashMap<String, String> linkedHashMap = (LinkedHashMap) tagCache.snapshot();
            int size = linkedHashMap.size();
            ListIterator<Map.Entry<String, String>> i = new ArrayList<>(linkedHashMap.entrySet()).listIterator(size);
            while (i.hasPrevious()) {
                Map.Entry<String, String> element = i.previous();
                result.add(element.getValue());
            }
        }
        return result;
    }

    private void showRecommendTags(List<String> tags, final String selectedTag) {
        if (tags != null && tags.size() > 0) {
            int size = tags.size();
            LayoutInflater inflater = LayoutInflater.from(AppUtil.getAppContext());
            selectTagViews = new TextView[size];
            for (int i = 0; i < size; i++) {
                final String tag = tags.get(i);
                // The tag equal to the already chosen one gets the selected layout.
                // TextUtils.equals also counts two nulls as equal.
                if (!TextUtils.equals(selectedTag, tag)) {
                    selectTagViews[i] = (TextView) inflater.inflate(R.layout.select_tags_model, null);
                } else {
                    selectTagViews[i] = (TextView) inflater.inflate(R.layout.select_tags_model_selected, null);
                }
                selectTagViews[i].setText(tag);
                selectTagViews[i].setTag(i);
                selectTagViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int position = (Integer) view.getTag();
                        // Clicking the already chosen tag does nothing, so the screen stays open.
                        if (!TextUtils.equals(selectedTag, tag)) {
                            TextView tagView = (TextView) view;
                            tagView.setTextColor(getResources().getColor(R.color.wdb_red00));
                            tagView.setBackgroundResource(R.drawable.bg_select_tags_red);
                            trackTagClick(tagView.getText().toString(), "send_pic_tag_rec");
                            saveTagHistory(tagView.getText().toString());
                            // A recommended pick keeps its list index and sets isCache to false.
                            finishWithTag(position, tagView.getText().toString(), false);
                        }
                    }
                });
                selectTagsLayout.addView(selectTagViews[i]);
                FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) selectTagsLayout.getChildAt(i).getLayoutParams();
                layoutParams.rightMargin = 40;
                layoutParams.bottomMargin = 20;
                selectTagsLayout.getChildAt(i).setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Greys out the previously chosen recommended view, then overwrites position, isCache and tag
     * in the same bean instance and returns it. The old position is read before it is replaced,
     * and that old value must be a valid index into selectTagViews.
     */
    private void finishWithTag(int position, String tag, boolean isCache) {
        if (tagBean.position != -1) {
            selectTagViews[tagBean.position].setTextColor(getResources().getColor(R.color.time_choose_gray));
            selectTagViews[tagBean.position].setBackgroundResource(R.drawable.bg_select_tags_gray);
        }

        Intent intent = new Intent();
        tagBean.position = position;
        tagBean.isCache = isCache;
        tagBean.tag = tag;
        intent.putExtra("tag", tagBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void saveTagHistory(String tag) {
        // Each pick calls this before finishWithTag, so the chosen tag is in history the next time
        // this screen opens.
        TagsCacheAgent.getInstance().addSearchItem(getApplicationContext(), tag, TagsCacheAgent.CacheType.TAGCACHE.name());
    }
}
