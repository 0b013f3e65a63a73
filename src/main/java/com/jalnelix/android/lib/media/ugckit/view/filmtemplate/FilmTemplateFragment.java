/*
 * Fragment that shows a horizontal picker of film templates. Once its view exists, it reads the
 * cover and picture count from its arguments, lays a loading view over the template layout, and
 * requests templates from MaterialBoxManager. A non-empty result removes the loading view and
 * fills the adapter, with an "original" template placed at position 0. An empty list shows a
 * message instead, and a null result or a failure shows a retry that sends the request again. Item
 * selections are passed on to the ItemClickCallback, and the effect methods do nothing.
 */
package com.jalnelix.android.lib.media.ugckit.view.filmtemplate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalnelix.android.lib.media.base.ut.UtEvent;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.materialbox.source.MaterialRequest;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;
import com.jalnelix.android.lib.media.ugckit.view.LoadingErrorView;
import com.jalnelix.android.lib.media.ugckit.view.filter.HorizontalPickerView2;
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.PicTmpItemDecoration;

import java.util.HashMap;
import java.util.Map;

import melrelor.util4.UtTracker;

public class FilmTemplateFragment extends BaseEffectFragment {
    private static final String LOG_TAG = "FilmTemplateFragment";
    private HorizontalPickerView2 pickerView;
    private RelativeLayout layoutContainer;
    private LinearLayoutManager layoutManager;
    private LoadingErrorView loadingView;
    private FilmTemplateAdapter adapter;
    /**
     * Set from outside and may be null, in which case selections are dropped.
     */
    private ItemClickCallback itemClickCallback;
    /**
     * Entry prepended to each loaded list. Its icon is the film cover argument.
     */
    private TemplateMaterial originalTemplate;
    private String filmCover;
    private int filmNum;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ugckit_fragment_film_template, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because the request callbacks use adapter and layoutContainer.
        initViews(view);
        initArgumentsAndLoad();
    }

    public void setItemClickCallback(ItemClickCallback callback) {
        this.itemClickCallback = callback;
    }

    public interface ItemClickCallback {
        void onItemClick(TemplateMaterial material, int position);
    }

    private void initViews(View view) {
        layoutContainer = view.findViewById(R.id.film_template_layout);
        pickerView = view.findViewById(R.id.ugckit_film_template_hor_list);
        adapter = new FilmTemplateAdapter(R.layout.ugckit_pic_template_item);

        adapter.setOnItemSelectedListener(new FilmTemplateAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TemplateMaterial material, int position) {
                if (itemClickCallback != null) {
                    itemClickCallback.onItemClick(material, position);
                }
            }
        });

        pickerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        pickerView.setLayoutManager(layoutManager);
        pickerView.addItemDecoration(new PicTmpItemDecoration(R.dimen.ugckit_beauty_panel_first_item_gap, R.dimen.filter_item_gap));
    }

    /**
     * Adds at most one overlay: nothing happens when a loading view already exists or the parent
     * is null, so repeated calls do not stack views.
     */
    private void showLoadingView(ViewGroup parentWrapper) {
        if (parentWrapper != null && loadingView == null) {
            loadingView = (LoadingErrorView) LayoutInflater.from(getContext()).inflate(R.layout.loading_error_tip, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parentWrapper.addView(loadingView, params);
            loadingView.showLoading();
            loadingView.setBackgroundResource(R.drawable.wdv_beauty_panel_bg);
        }
    }

    /**
     * The field is cleared only when the view is attached to a ViewGroup. A detached loadingView
     * stays referenced, which stops showLoadingView from adding a new one.
     */
    private void removeLoadingView() {
        if (loadingView != null) {
            if (loadingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                loadingView = null;
            }
        }
    }

    /**
     * Reuses the existing overlay. A click sends the request again without removing the overlay,
     * which stays until a non-empty result arrives.
     */
    private void showRetryView() {
        if (loadingView != null) {
            loadingView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestTemplates();
                }
            });
        }
    }

    private void showLoadingMessage(String message) {
        if (loadingView != null) {
            loadingView.showMessage(message);
        }
    }


    @Override
    public void applyEffect() {

    }

    @Override
    public void clearEffect() {

    }

    @Override
    public String getEffectName() {
        return LOG_TAG;
    }


    private void initArgumentsAndLoad() {
        originalTemplate = TemplateMaterial.getOriginalTempMaterial();
        originalTemplate.setIcon(getArguments().getString("film_cover"));

        filmCover = getArguments().getString("film_cover");
        // Defaults to 0 when the argument is absent. The value is passed to the request as picNum.
        filmNum = getArguments().getInt("film_num", 0);

        showLoadingView((ViewGroup) getView().findViewById(R.id.film_template_layout));
        requestTemplates();
    }

    private void requestTemplates() {
        // Asks for the first page of up to 100 entries with remote(false).
        MaterialRequest request = new MaterialRequest.MaterialRequestBuilder()
                .version("1")
                .materialType("12")
                .sceneType("0")
                .pageIndex(1)
                .pageSize(100)
                .remote(false)
                .picNum(filmNum)
                .build();

        MaterialBoxManager.getInstance().getMaterialByBusiness(request, new MaterialResourceCallback<TemplateMaterialList>() {
            @Override
            public void onSuccess(TemplateMaterialList templateMaterialList) {
                onTemplatesLoaded(templateMaterialList);
            }

            public void onTemplatesLoaded(TemplateMaterialList templateMaterialList) {
                UtTracker.trackDownloadListWithId(UtEvent.MATERIAL_LIST, true,
                        SceneType.FILM_TEMPLATE, "12", "0", null);
                layoutContainer.setVisibility(View.VISIBLE);
                // Exactly one of three cases runs: a non-empty list, an empty list, or a null
                // result or null data.
                if (templateMaterialList != null && templateMaterialList.data != null && templateMaterialList.data.size() > 0) {
                    removeLoadingView();
                    // Inserting at index 0 changes the returned list itself. Adapter position 0 is
                    // then always the original template, and server item i moves to position i +
                    // 1.
                    templateMaterialList.data.add(0, originalTemplate);
                    adapter.setNewData(templateMaterialList.data);

                } else if (templateMaterialList != null && templateMaterialList.data != null && templateMaterialList.data.size() == 0) {
                    //server return empty list data
                    showLoadingMessage("暂时没有合适的影集哦");
                } else {
                    //no data: offer retry
                    showRetryView();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // The container is made visible on failure too, so the retry view inside it can be
                // seen. The error code and message are sent in the tracking parameters.
                layoutContainer.setVisibility(View.VISIBLE);
                Map<String, Object> utParams = new HashMap<>();
                utParams.put("errCode", errCode);
                utParams.put("errMsg", errMsg);
                UtTracker.trackDownloadListWithId(UtEvent.MATERIAL_LIST, false,
                        SceneType.FILM_TEMPLATE, "12", "0", utParams);
                showRetryView();
            }
        });
    }

}
