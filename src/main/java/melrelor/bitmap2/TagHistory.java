/*
 * Keeps a short history of tag names in an MMKV string set, storing each entry as a numeric
 * prefix, the separator, then the name, so that sorting by prefix in descending order puts the
 * most recent first. addTag and removeTag read the set, add an entry or rewrite the prefixes, and
 * write the whole set back. sortTags and extractTagNames turn the raw set into ordered bare names
 * for loadTags. A second store holds the last saved date string, so isNewDay and saveTodayKey can
 * tell whether the calendar day has changed since the last save.
 */
package melrelor.bitmap2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mmkv.MMKV;
import com.jalnelix.android.lib.media.base.util.ThreadUtils;
import com.jalnelix.android.lib.media.image.ui.widget.TextTagView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public class TagHistory {

    private static final String HISTORY_STORE_ID = "media_create_history_tags";
    private static final String KEY_TAG_LIST = "tag_list";
    private static final String AUTO_TAG_STORE_ID = "media_create_auto_ddd_tag";
    private static final String DATE_FORMAT = "yyyy_MM_dd";
    private static final int MAX_TAGS = 10;
    private static final String SEPARATOR = "_";
    /**
     * Lives only in memory and is shared by every addTag call; it is incremented before use, so
     * the first new prefix adds 2 to the current set size.
     */
    private static AtomicInteger sequenceCounter = new AtomicInteger(1);

    public static void addTag(Context context, String tag) {
        if (context == null || TextUtils.isEmpty(tag)) {
            return;
        }
        MMKV kv = MMKV.mmkvWithID(HISTORY_STORE_ID);
        Set<String> tags = kv.getStringSet(KEY_TAG_LIST, new TreeSet<String>());
        //只保存最近的10个标签
        if (extractTagNames(tags).contains(tag)) {
            removeTag(context, tag);
            return;
        }
        tags = sortTags(tags);

        if (tags.size() >= MAX_TAGS) {
            //移除旧的标签
            Iterator<String> iterator = tags.iterator();
            int i = 0;
            List<String> removeList = new ArrayList<>();
            while (iterator.hasNext()) {
                i++;
                String next = iterator.next();
                // i counts from 1, so the 10th sorted entry and any after it are collected; with
                // exactly 10 stored, 9 survive and the add below brings the total back to 10.
                if (i >= MAX_TAGS) {
                    removeList.add(next);
                }
            }
            for (String remove : removeList) {
                tags.remove(remove);
            }
        }

        //最新的添加到最前面
        int prefix = Math.max(tags.size() + sequenceCounter.addAndGet(1), maxPrefix(tags) + 1);
        tags.add(prefix + SEPARATOR + tag);
        kv.putStringSet(KEY_TAG_LIST, tags);
        kv.apply();
    }

    /**
     * Returns the largest integer before the first separator; entries with no separator or a
     * non-numeric prefix are skipped, and an empty set gives 0.
     */
    private static int maxPrefix(Set<String> tags) {
        int max = 0;
        for (String t : tags) {
            int idx = t.indexOf(SEPARATOR);
            if (idx < 0) {
                continue;
            }
            try {
                max = Math.max(max, Integer.parseInt(t.substring(0, idx)));
            } catch (NumberFormatException e) {
                // not a numeric prefix
            }
        }
        return max;
    }

    private static Set<String> sortTags(Set<String> tags) {
        // A LinkedHashSet is taken to be in order already and is returned as the same instance.
        if (tags instanceof LinkedHashSet) {
            return tags;
        }

        Iterator<String> iterator = tags.iterator();
        List<String> list = new ArrayList<>(MAX_TAGS);
        while (iterator.hasNext()) {
            String tag = iterator.next();
            // Entries without the separator are left out of the rebuilt set, so they drop out of
            // storage when that set is written back.
            if (tag.indexOf(SEPARATOR) < 0) {
                continue;
            }
            list.add(tag);
        }

        // Descending by the numeric prefix before the separator
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareTagKeys(o1, o2);
            }

            public int compareTagKeys(String k1, String k2) {
                int idx1 = k1.indexOf(SEPARATOR);
                int idx2 = k2.indexOf(SEPARATOR);
                k1 = k1.substring(0, idx1);
                k2 = k2.substring(0, idx2);
                int id1;
                int id2;
                try {
                    id1 = Integer.valueOf(k1);
                    id2 = Integer.valueOf(k2);

                } catch (NumberFormatException e) {
                    // A non-numeric prefix on either side makes the pair compare equal, leaving
                    // their relative order to the sort.
                    return 0;
                }
                return id2 - id1;
            }
        });
        // The LinkedHashSet keeps the sorted order for later iteration.
        return new LinkedHashSet<>(list);
    }

    /**
     * Yields names in sorted order, cutting each entry after its first separator; two entries
     * carrying the same name collapse into one.
     */
    private static Set<String> extractTagNames(Set<String> tags) {
        Set<String> sorted = sortTags(tags);
        Set<String> r = new LinkedHashSet<>();
        Iterator<String> iterator = sorted.iterator();
        while (iterator.hasNext()) {
            String tag = iterator.next();
            int i = tag.indexOf(SEPARATOR);
            if (i < 0) {
                continue;
            }
            tag = tag.substring(i + 1);
            r.add(tag);
        }
        return r;
    }

    public static void removeTag(Context context, String tag) {
        if (context == null || TextUtils.isEmpty(tag)) {
            return;
        }
        MMKV kv = MMKV.mmkvWithID(HISTORY_STORE_ID);
        // This set holds bare names rather than prefixed entries, and is reused below as the set
        // that gets written back.
        Set<String> tags = extractTagNames(kv.getStringSet(KEY_TAG_LIST, new TreeSet<String>()));
        if (!tags.contains(tag)) {
            return;
        }
        Iterator<String> iterator = tags.iterator();
        List<String> r = new LinkedList<>();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (!TextUtils.equals(next, tag)) {
                r.add(next);
            }
        }
        tags.clear();
        Iterator<String> modifyIterator = r.iterator();
        // The set was just cleared, so i starts at 0 and the other names, in sorted order, get
        // prefixes -1, -2 and so on.
        int i = tags.size();
        while (modifyIterator.hasNext()) {
            String next = modifyIterator.next();
            tags.add(--i + SEPARATOR + next);
        }

        // The given name is stored again with a prefix equal to the count of other names, above
        // all of theirs, so it sorts first. Example: sorted names b, c, a with c given produce
        // -1_b, -2_a, then 2_c.
        tags.add(tags.size() + SEPARATOR + tag);
        r.clear();
        kv.putStringSet(KEY_TAG_LIST, tags);
        kv.apply();
    }

    public static void loadTags(Context context, final OnTagsLoadedListener listener) {
        if (context == null) {
            return;
        }
        // The listener is called from the Runnable passed to ThreadUtils.runInBackground, not on the
        // caller's path. Nothing is delivered when the stored set is empty.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                MMKV kv = MMKV.mmkvWithID(HISTORY_STORE_ID);
                Set<String> tags = kv.getStringSet(KEY_TAG_LIST, new TreeSet<String>());
                if (tags.isEmpty()) {
                    return;
                }
                if (listener != null) {
                    listener.onTagsLoaded(extractTagNames(tags));
                }
            }
        });

    }


    public static boolean isNewDay() {
        MMKV kv = MMKV.mmkvWithID(AUTO_TAG_STORE_ID);

        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        // Calendar and SimpleDateFormat use the default time zone and locale, so the day boundary
        // follows the device settings.
        String todayKey = simpleDateFormat.format(today);

        // Any stored value other than today's formatted date, including no value at all, counts as
        // a new day.
        String old = kv.getString("todayKey", "");
        return !TextUtils.equals(old, todayKey);
    }

    public static void saveTodayKey() {
        MMKV kv = MMKV.mmkvWithID(AUTO_TAG_STORE_ID);

        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        String todayKey = simpleDateFormat.format(today);

        // Written under the same key isNewDay reads, so isNewDay returns false for the rest of
        // this day.
        kv.putString("todayKey", todayKey);
        kv.apply();
    }

    public interface OnTagsLoadedListener {
        void onTagsLoaded(Set<String> tags);
    }

    public static View createTagView(Context context, String tag) {
        TextTagView textTagView = new TextTagView(context);
        textTagView.setTagData(tag);
        return textTagView;
    }

    public static void clearTags(Context context) {
        if (context == null) {
            return;
        }
        MMKV kv = MMKV.mmkvWithID(HISTORY_STORE_ID);
        // With the key gone, reads fall back to an empty set, so loadTags delivers nothing until
        // addTag stores a tag.
        kv.remove(KEY_TAG_LIST);
        kv.apply();
    }
}
