/*
 * Shows a horizontal list of bubble materials and tracks which one is selected. Setting the scene
 * type starts a fetch from MaterialBoxManager. A result with items fills the adapter and starts a
 * download of the first item if it needs one. A failure shows a tappable error view that repeats
 * the fetch. Item clicks go through onItemClick, which moves the selection via the adapter's
 * shared state, calls the registered BubbleSelectCallBack and reports the click through
 * MaterialReporter.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.materialbox.util.MaterialReporter;
import com.jalnelix.android.lib.media.ugckit.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BubbleSelectView extends FrameLayout implements BubbleAdapter.BubbleItemClickListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View errorView;
    private BubbleAdapter adapter;

    private BubbleSelectCallBack bgSelectCallBack;

    /**
     * Position of the selected item, or NO_SELECTION (-1) when nothing is selected; hasSelection
     * compares against the same -1.
     */
    private int selectIndex = NO_SELECTION;
    public static int NO_SELECTION = -1;

    private String sceneType = SceneType.DEFAULT;
    private String businessType = "1"; //默认是1
    /**
     * Holds the list from the last fetch that returned items; it stays null until one arrives, and
     * getMaterial returns null until then.
     */
    private List<BubbleMaterial> materials = null;

    public BubbleSelectView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BubbleSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BubbleSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ugckit_bubble_select_view, this);

        recyclerView = findViewById(R.id.ugckit_bubble_list_view);
        errorView = findViewById(R.id.ugckit_horizontal_load_error_view);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new BubbleAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }


    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
        // Each call starts a new fetch; the stored sceneType is also what retries from the error
        // view use.
        fetchMaterials(sceneType, businessType);
    }

    private void fetchMaterials(final String sceneType, final String businessType) {
        // The request always passes SceneType.DEFAULT, "5" and "1"; the sceneType and businessType
        // arguments only reach the adapter and the reports.
        MaterialBoxManager.getInstance().getMaterialByBusiness(SceneType.DEFAULT, "5", "1", new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object data) {
                handleMaterials((BubbleMaterialList) data);
            }

            public void handleMaterials(BubbleMaterialList data) {
                // A null or empty list changes nothing on screen: the adapter keeps its old data
                // and the error view is not hidden, yet the load is still reported as a success
                // below.
                if (data != null && data.data != null && data.data.size() > 0) {
                    materials = data.data;
                    adapter.setData(materials, sceneType);

                    // Only the first material is downloaded ahead, and only when needDownload says
                    // so.
                    BubbleMaterial item = data.data.get(0);
                    if(item.needDownload())
                    downloadMaterial(item);

                    hideErrorView();
                }
                MaterialReporter.reportLoadResult(true, sceneType, "5", businessType, null);
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                showErrorView();
                // The failure report carries the error code and message under errCode and errMsg.
                Map<String, Object> errReason = new HashMap<>();
                errReason.put("errCode", errorCode);
                errReason.put("errMsg", errMsg);
                MaterialReporter.reportLoadResult(false, sceneType, "5", businessType, errReason);

            }

        });
    }

    private void hideErrorView() {
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            // INVISIBLE rather than GONE keeps the error view's space in the layout.
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    private void showErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            // A new listener replaces the old one on each failure; a tap retries with the view's
            // current sceneType and businessType fields.
            errorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchMaterials(sceneType, businessType);
                }
            });
        }
    }

    private void downloadMaterial(final BubbleMaterial bubble) {
        if (bubble != null) {
            MaterialBoxManager.getInstance().downLoadMaterialResource(bubble, new MaterialResourceCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleDownload((File) data);
                }

                public void handleDownload(File file) {
                }

                @Override
                public void onFail(int errorCode, String errMsg) {
                }
            });
        }
    }

    public BubbleSelectCallBack getOnBgSelectCallBack() {
        return bgSelectCallBack;
    }

    public void setOnBgSelectCallBack(BubbleSelectCallBack callback) {
        this.bgSelectCallBack = callback;
    }

    public boolean hasSelection() {
        return selectIndex != -1;
    }

    /*******************
     * select change
     ********************/
    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Returns early on the same index, so a repeat click does not redraw the list; otherwise the
     * old index is cleared first, then the new one is marked and stored. The index is not
     * range-checked.
     */
    public void setSelectIndex(int newSelectIndex) {
        if (selectIndex == newSelectIndex) {
            return;
        }

        if (selectIndex != NO_SELECTION) {
            updateSelection(selectIndex, false);
        }

        updateSelection(newSelectIndex, true);

        selectIndex = newSelectIndex;
    }

    public void selectFirstItem() {
        // The selection is set before the click. getChildAt(0) is the first attached row, which is
        // the first item only when the list is scrolled to its start, and nothing is clicked
        // before any rows are laid out.
        setSelectIndex(0);
        if (layoutManager.getChildCount() > 0) {
            View child = layoutManager.getChildAt(0);
            child.performClick();
        }
    }

    private void updateSelection(int position, boolean selected) {
        if (selected) {
            // state is reached through the class, so it is static and shared by every
            // BubbleAdapter instance; notifyDataSetChanged then rebinds all rows against the new
            // index.
            BubbleAdapter.state.index = position;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(BubbleMaterial filter, int position) {
        // The selection is updated first, then the listener is called, then the click is reported;
        // a null callback only skips the middle step.
        setSelectIndex(position);
        if (bgSelectCallBack != null) {
            bgSelectCallBack.onSelect(position, filter);
        }
        reportItemClick(filter);
    }

    public BubbleMaterial getMaterial(int position) {
        // Returns null when nothing is loaded or position is at or past the end; a negative
        // position passes this check, so callers must keep it non-negative.
        if (materials != null && materials.size() > position) {
            return materials.get(position);
        }
        return null;
    }

    private void reportItemClick(BubbleMaterial filter) {
        String eventFormSourceId = MaterialReporter.getEventSourceId(sceneType);
        Map<String, Object> basicParams = new HashMap<>();
        basicParams.put("sceneType", sceneType);
        basicParams.put("materialType", "5");
        // Any exception here, such as one from a null filter, leaves out the remaining material
        // fields, but the event is still sent with sceneType and materialType.
        try {
            basicParams.put("id", filter.getEffectId());
            basicParams.put("name", filter.getTitle());
            basicParams.put("materialPath", filter.getPath());
        } catch (Exception e) {
        }
        MaterialReporter.reportEvent(eventFormSourceId, "clickEffectItem", basicParams);
    }

    /**
     * Receives the clicked position and material after the selection has been updated.
     */
    public interface BubbleSelectCallBack {
        void onSelect(int index, BubbleMaterial filter);
    }
}
