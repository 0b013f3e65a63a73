/*
 * Holds the media assets a picker user has selected, keeps a selection to one kind (images or
 * videos) with a cap per kind, and tells registered listeners about adds, removals, moves and
 * clearing. Instances live in a static map keyed by a string. getInstance() lazily creates the one
 * under KEY_INSTANCE and makes it current, getInstance(String) fetches or creates by key, activate
 * switches the current one, and release removes and resets one. selectionType is set by the first
 * image or video added, returns to MODE_NONE when the list empties, and is what isConflicting
 * reads. assetPositions maps outside positions to assets for getPositionsAfter during removal.
 */
package com.jalnelix.android.lib.media.choose.data;

import android.content.Context;
import android.util.SparseArray;
import android.widget.Toast;

import com.jalnelix.android.lib.media.base.util.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.mediapick.ToastUtil2;

public class SelectionItemCollection {

    /**
     * Key under which the no-argument getInstance() registers its lazily created instance in
     * sInstances.
     */
    public static final String KEY_INSTANCE = "key_instance";

    /**
     * MODE_NONE holds while the type is undecided; addAsset switches to MODE_IMAGE or MODE_VIDEO
     * from the kind of asset it just added.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_IMAGE = 1;
    public static final int MODE_VIDEO = 2;

    /**
     * MIN_COUNT is the starting and reset value of minCount, while DEFAULT_MIN_COUNT replaces a
     * minimum that is non-positive or larger than the image cap.
     */
    private static final int MIN_COUNT = 1;
    private static final int DEFAULT_MAX_COUNT = 9;
    private static final int DEFAULT_MIN_COUNT = 1;

    /**
     * Instance returned by getInstance(); activate and setInstance replace it.
     */
    private static SelectionItemCollection sInstance;
    /**
     * Registry by key; getInstance(String) adds entries and release removes them.
     */
    private static HashMap<String, SelectionItemCollection> sInstances = new HashMap<>();

    /**
     * List order is selection order; indexOfAsset reports it and moveAsset changes it.
     */
    private final ArrayList<PickerAsset> selectedAssets = new ArrayList<>();

    /**
     * Position-to-asset map filled only by putAssetPosition; neither clearSelection nor reset2
     * empties it.
     */
    private SparseArray<PickerAsset> assetPositions = new SparseArray<>();

    private int minCount = MIN_COUNT;

    private int maxImageCount = DEFAULT_MAX_COUNT;
    /**
     * The default video cap is 1, the same value setCounts and setMaxCounts fall back to.
     */
    private int maxVideoCount = 1;

    private int selectionType = MODE_NONE;

    /**
     * Copy-on-write iteration works on a snapshot, so a listener may add or remove listeners from
     * inside a callback without breaking the notifying loop.
     */
    private final CopyOnWriteArrayList<SelectionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Package-private, so code outside the package gets instances only from the static factories
     * or copyOf.
     */
    SelectionItemCollection() {
    }

    /**
     * Creates and registers the default instance only while sInstance is null; after activate or
     * setInstance it returns whichever instance was set, not necessarily the KEY_INSTANCE one.
     */
    public static SelectionItemCollection getInstance() {
        if (sInstance == null) {
            sInstance = new SelectionItemCollection();
            sInstances.put(KEY_INSTANCE, sInstance);
        }
        return sInstance;
    }

    /**
     * Does not change sInstance, so getInstance() keeps returning the old current instance until
     * activate is called with this key.
     */
    public static SelectionItemCollection getInstance(String mediaType) {
        if (sInstances.containsKey(mediaType)) {
            return sInstances.get(mediaType);
        } else {
            SelectionItemCollection instance = new SelectionItemCollection();
            sInstances.put(mediaType, instance);
            return instance;
        }
    }

    /**
     * An unknown key is ignored and the current instance stays.
     */
    public static void activate(String mediaType) {
        if (sInstances.containsKey(mediaType)) {
            sInstance = sInstances.get(mediaType);
        }
    }

    /**
     * reset2 empties the selection, restores the default limits, sends onSelectionCleared and
     * drops all listeners; sInstance itself is left as it was.
     */
    public static void release(String mediaType) {
        if (sInstances.containsKey(mediaType)) {
            SelectionItemCollection itemCollection = sInstances.remove(mediaType);
            DebugLogger.logMessage("<> SelectionItemCollection SelectionItemCollection.getInstance().reset() ");
            itemCollection.reset2();
        }
    }

    /**
     * Non-positive caps fall back to 9 images or 1 video, and minCount is untouched; for example
     * setMaxCounts(0, 3) gives image cap 9, video cap 3.
     */
    public void setMaxCounts(int maxImageCount, int maxVideoCount) {
        this.maxImageCount = maxImageCount <= 0 ? DEFAULT_MAX_COUNT : maxImageCount;
        this.maxVideoCount = maxVideoCount <= 0 ? 1 : maxVideoCount;
    }

    public void setCounts(int minCount, int maxImageCount, int maxVideoCount) {

        // The minimum is compared with the raw image cap before that cap is defaulted:
        // setCounts(5, 3, 0) gives min 1, image cap 3, video cap 1, and setCounts(2, 0, 2) gives
        // min 1 (since 2 > 0), image cap 9, video cap 2.
        if (minCount > maxImageCount) {
            minCount = DEFAULT_MIN_COUNT;
        }

        this.minCount = minCount <= 0 ? DEFAULT_MIN_COUNT : minCount;
        this.maxImageCount = maxImageCount <= 0 ? DEFAULT_MAX_COUNT : maxImageCount;
        this.maxVideoCount = maxVideoCount <= 0 ? 1 : maxVideoCount;
    }

    public List<PickerAsset> getSelectedAssets() {
        // Returns the live list, so changes made through it skip selectionType updates and
        // listener calls.
        return selectedAssets;
    }

    /**
     * 先判定能否添加、再添加
     */
    public int addAsset(Context context, PickerAsset asset) {
        // Returns 0 when added, 1 on an image/video mix, 2 or 3 when the image or video cap is
        // reached, and -1 when the asset is already selected; only codes 1 to 3 show a toast. The
        // cap checks run before the duplicate check, so a duplicate at the cap gets 2 or 3 rather
        // than -1.
        DebugLogger.logMessage("<> Select add " + hashCode());
        if (isConflicting(asset)) {
            ToastUtil2.showToast(context, "不能同时选择视频和图片", Toast.LENGTH_LONG);
            return 1;
        } else if (selectionType == MODE_IMAGE && selectedAssets.size() == maxImageCount) {
            ToastUtil2.showToast(context, String.format("最多只能选%s张图片", maxImageCount), Toast.LENGTH_LONG);
            return 2;
        } else if (selectionType == MODE_VIDEO && selectedAssets.size() == maxVideoCount) {
            ToastUtil2.showToast(context, String.format("一次最多选%s个视频", maxVideoCount), Toast.LENGTH_LONG);
            return 3;
        }

        if (!containsAsset(asset)) {
            selectedAssets.add(asset);

            // An asset that is neither video nor image leaves selectionType as it was, so it can
            // stay MODE_NONE and no cap then applies.
            if (asset.isVideo()) {
                selectionType = MODE_VIDEO;
            } else if (asset.isImage()) {
                selectionType = MODE_IMAGE;
            }

            // Listeners hear only real additions, in list order, so one added with
            // addListenerFirst is told first.
            if (listeners != null && listeners.size() > 0) {
                for (SelectionListener listener : listeners) {
                    if (listener != null) {
                        DebugLogger.logMessage(
                                "<> SelectionItemCollection listeners add todo " + (listener == null));
                    }
                    if (listener != null) {
                        listener.onItemAdded(asset);
                    }
                }
                DebugLogger.logMessage(
                        "<> SelectionItemCollection listeners.size " + listeners.size());
            }


            return 0;
        }
        return -1;
    }

    public List<Integer> removeAsset(PickerAsset asset) {

        // Computed before the removal because getPositionsAfter needs the asset's current index;
        // the result lists the outside positions of the later assets that shift down.
        List<Integer> positions = getPositionsAfter(asset);

        // Returns null when the asset was not selected, and an empty list when it was the last
        // one.
        if (!selectedAssets.remove(asset)) return null;

        // Emptying the list resets the type so the next asset may be of either kind, and listeners
        // get onSelectionCleared in place of onItemRemoved.
        if (selectedAssets.size() == 0) {
            selectionType = MODE_NONE;

            for (SelectionListener listener : listeners) {
                if (listener != null) {
                    listener.onSelectionCleared();
                }
            }

        } else {

            for (SelectionListener listener : listeners) {
                if (listener != null) {
                    listener.onItemRemoved(asset);
                }
            }
        }

        return positions;
    }

    public void removeAssetAt(int index) {

        // Only an index past the end is ignored; a negative index reaches ArrayList.remove, which
        // throws IndexOutOfBoundsException.
        if (index >= selectedAssets.size()) return;

        PickerAsset asset = selectedAssets.remove(index);
        if (selectedAssets.size() == 0) {
            selectionType = MODE_NONE;

            for (SelectionListener listener : listeners) {
                if (listener != null) {
                    listener.onSelectionCleared();
                }
            }

        } else {

            for (SelectionListener listener : listeners) {
                if (listener != null) {
                    listener.onItemRemoved(asset);
                }
            }
        }
    }

    public void clearSelection() {
        // Only the list is emptied: selectionType, limits and listeners stay, and no listener is
        // told. isConflicting ignores the old type while the list is empty.
        selectedAssets.clear();
    }

    public int getSelectedCount() {
        return selectedAssets.size();
    }

    /**
     * Counts by each asset's own flag, independent of selectionType.
     */
    public int getImageCount() {
        int count = 0;

        for (PickerAsset asset : selectedAssets) {
            if (asset.isImage())
                count++;
        }
        return count;
    }

    public int getVideoCount() {
        int count = 0;

        for (PickerAsset asset : selectedAssets) {
            if (asset.isVideo())
                count++;
        }
        return count;
    }

    public boolean containsAsset(PickerAsset asset) {
        // Matching uses PickerAsset.equals through ArrayList.contains.
        return selectedAssets.contains(asset);
    }

    public int indexOfAsset(PickerAsset asset) {
        return selectedAssets.indexOf(asset);
    }

    public int getMinCount() {
        return minCount;
    }

    public int getMaxImageCount() {
        return maxImageCount;
    }

    public int getMaxVideoCount() {
        return maxVideoCount;
    }

    /**
     * For the list [A,B,C,D] with positions {3:B, 7:D}, removing B gives startAt 1 and lastIdx 3;
     * C has no position and is skipped, D gives key 7, so the result is [7].
     */
    private List<Integer> getPositionsAfter(PickerAsset asset) {
        List<Integer> positions = new ArrayList<>();

        int startAt = selectedAssets.indexOf(asset);
        int lastIdx = getSelectedCount() - 1;

        // Returns empty when the asset is last or the list is empty (startAt and lastIdx both -1);
        // an asset that is absent gives startAt -1, so the loop starts from index 0.
        if (startAt >= lastIdx) return positions;
        for (int i = startAt + 1; i <= lastIdx; i++) {
            // 获取对应的position
            int index = assetPositions.indexOfValue(selectedAssets.get(i));
            if (index == -1) continue;
            positions.add(assetPositions.keyAt(index));
        }

        return positions;
    }

    public void putAssetPosition(int position, PickerAsset asset) {
        // Negative positions are dropped; putting to a position already used replaces its asset.
        if (position < 0) return;
        assetPositions.put(position, asset);
    }

    /**
     * @return 选择项是否为空
     */
    public boolean isEmpty() {
        DebugLogger.logMessage("<> Select isEmpty " + hashCode());
        return selectedAssets.size() == 0;
    }

    public boolean isConflicting(PickerAsset asset) {
        // True only when the list is non-empty and the asset's kind is the opposite of the current
        // type; an asset that is neither image nor video never conflicts.
        return selectedAssets.size() != 0 && selectionType != MODE_NONE && ((asset.isVideo() && selectionType == MODE_IMAGE) || (asset.isImage() && selectionType == MODE_VIDEO));
    }


    /**
     * 设置当前的全局实例
     */
    public void setInstance(SelectionItemCollection itemCollection) {
        // The receiver plays no part; the static current instance is replaced for every caller of
        // getInstance().
        sInstance = itemCollection;
    }

    /**
     * Listeners get onSelectionCleared before the list of them is cleared, so after this they hear
     * nothing more from this instance; assetPositions is kept.
     */
    public void reset2() {
        clearSelection();
        selectionType = MODE_NONE;
        minCount = MIN_COUNT;
        maxImageCount = DEFAULT_MAX_COUNT;
        maxVideoCount = 1;
        for (SelectionListener listener : listeners) {
            listener.onSelectionCleared();
        }
        listeners.clear();
        DebugLogger.logMessage("<> SelectionItemCollection reset ");
    }

    public static SelectionItemCollection copyOf(SelectionItemCollection itemCollection) {
        // The copy has new lists holding the same listener and asset objects, no assetPositions
        // entries, and is not registered in sInstances.
        SelectionItemCollection copy = new SelectionItemCollection();
        copy.listeners.addAll(itemCollection.listeners);
        copy.selectedAssets.addAll(itemCollection.selectedAssets);
        copy.selectionType = itemCollection.selectionType;
        copy.minCount = itemCollection.minCount;
        copy.maxImageCount = itemCollection.maxImageCount;
        copy.maxVideoCount = itemCollection.maxVideoCount;
        return copy;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public void addListener(SelectionListener listener) {
        DebugLogger.logMessage("<> SelectionItemCollection addListener " + listener.hashCode());
        // Duplicates are found with equals and skipped; a new listener goes to the end.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            DebugLogger.logMessage("<> SelectionItemCollection addListener add " + listener.hashCode());
        }
    }

    public void addListenerLast(SelectionListener listener) {
        DebugLogger.logMessage("<> SelectionItemCollection addListener " + listener.hashCode());
        if (!listeners.contains(listener)) {

            if (listeners.size() > 0) {
                // Adding at index size() appends, the same as the other branch and as addListener.
                listeners.add(listeners.size(), listener);
            } else {
                listeners.add(listener);
            }

            DebugLogger.logMessage("<> SelectionItemCollection addListener add " + listener.hashCode());
        }
    }

    public void addListenerFirst(SelectionListener listener) {
        DebugLogger.logMessage("<> SelectionItemCollection addListener " + listener.hashCode());
        if (!listeners.contains(listener)) {
            // Index 0 makes this listener the first one notified by every callback loop.
            listeners.add(0, listener);
            DebugLogger.logMessage("<> SelectionItemCollection addListener add " + listener.hashCode());
        }
    }

    public void removeListener(SelectionListener listener) {
        DebugLogger.logMessage("<> SelectionItemCollection removeListener " + listener.hashCode());
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            DebugLogger.logMessage("<> SelectionItemCollection removeListener remove " + listener.hashCode());
        }
    }


    /**
     * Both indices are checked only against the upper bound. Removal happens before insertion, so
     * newPosition is read in the shortened list: moving 0 to 2 in [A,B,C] gives [B,C] then
     * [B,C,A]. Listeners are not told; notifyItemMoved does that.
     */
    public void moveAsset(int oldPosition, int newPosition) {
        if (oldPosition >= selectedAssets.size() || newPosition >= selectedAssets.size())
            return;

        PickerAsset pickerAsset = selectedAssets.remove(oldPosition);
        if ( pickerAsset != null) {
            try {
                selectedAssets.add(newPosition, pickerAsset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the positions on unchanged and does not check them against the list.
     */
    public void notifyItemMoved(int fromPosition, int toPosition) {
        for (SelectionListener listener : listeners) {
            listener.onItemMoved(fromPosition, toPosition);
        }
    }


    /**
     * Callbacks invoked by the mutating methods above, in listener order.
     */
    public interface SelectionListener {
        void onSelectionCleared();
        void onItemMoved(int fromPosition, int toPosition);
        void onItemAdded(PickerAsset asset);
        void onItemRemoved(PickerAsset asset);
    }
}
