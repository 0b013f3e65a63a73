/*
 * A row of editing-category buttons that inflates its layout, shows or hides each button from XML
 * attributes and routes each click to that category's listener. For most buttons a
 * PanelFrontClickListener is asked first and can swallow the click. checkNewMaterials asks
 * MaterialBoxManager for newest materials. materialCallback then uses categoryViews to find the
 * matching button and calls the StoryCallback with onStickerChanged for a visible button, or with
 * onReady when nothing is shown. Listeners and the map are cleared when the panel leaves the
 * window.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.materialbox.model.NewMaterial;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.StoryCallback;

import java.util.ArrayList;
import java.util.List;

public class OperateCategoryListPanel extends FrameLayout {

    /**
     * Maps category id strings to buttons for new-material lookups; init puts six entries here,
     * with no tag or crop-video button, and after detach the map is emptied and never refilled.
     */
    private final ArrayMap<String, View> categoryViews = new ArrayMap<>();

    private View bubbleView;

    private View pasterView;

    private View filterView;

    private View fxEffectView;

    private View tagView;

    private View templateView;

    private View musicView;

    private View cropVideoView;

    private ItemClickListener itemClickListener;

    private PanelFrontClickListener panelFrontClickListener;

    private CategoryClickListener categoryClickListener;

    private TemplateClickListener templateClickListener;

    private BubbleClickListener bubbleClickListener;

    private FilterClickListener filterClickListener;

    private PasterClickListener pasterClickListener;

    private FxEffectClickListener fxEffectClickListener;

    private MusicClickListener musicClickListener;

    /**
     * Notified on each touch-down anywhere in the panel.
     */
    private TapTouchListener tapTouchListener;

    /**
     * Receives new-material results: onStickerChanged when a visible button has a newest material,
     * otherwise onReady.
     */
    private StoryCallback newMaterialCallback;

    private CropVideoClickListener cropVideoClickListener;

    /**
     * Every constructor ends in init, so the buttons exist and are bound once construction
     * finishes.
     */
    public OperateCategoryListPanel(Context context) {
        super(context);
        init(context, null);
    }

    public OperateCategoryListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OperateCategoryListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The button fields must be found before the visibility setters and listener binding run,
     * since those dereference them without null checks; getChildAt(0) below takes the layout's
     * first child as the content to pad.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_operate_category_list, this);
        // Defaults: bubble, paster and filter show unless turned off; template, effect, tag and
        // crop video stay hidden unless turned on; music has no attribute and keeps its layout
        // visibility.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OprateCategoryListPanel);
        boolean showTemplate = typedArray.getBoolean(R.styleable.OprateCategoryListPanel_showTemplate, false);
        boolean showBubble = typedArray.getBoolean(R.styleable.OprateCategoryListPanel_showBubble, true);
        boolean showPaster = typedArray.getBoolean(R.styleable.OprateCategoryListPanel_showPaster, true);
        boolean showFilter = typedArray.getBoolean(R.styleable.OprateCategoryListPanel_showFilter, true);
        boolean showFxEffect = typedArray.getBoolean(R.styleable.OprateCategoryListPanel_showFxEffect, false);
        boolean showTag = typedArray.getBoolean(R.styleable.OprateCategoryListPanel_showTag, false);
        boolean showCropVideo = typedArray.getBoolean(R.styleable.OprateCategoryListPanel_showCropVideo, false);
        typedArray.recycle();
        musicView = findViewById(R.id.material_category_list_music);
        templateView = findViewById(R.id.material_category_list_template);
        bubbleView = findViewById(R.id.material_category_list_bubble);
        pasterView = findViewById(R.id.material_category_list_paster);
        filterView = findViewById(R.id.material_category_list_filter);
        fxEffectView = findViewById(R.id.material_category_list_fx_effect);
        tagView = findViewById(R.id.material_category_list_tag);
        cropVideoView = findViewById(R.id.material_category_list_crop_viedeo);
        setBubbleVisible(showBubble);
        setPasterVisible(showPaster);
        setFilterVisible(showFilter);
        setFxEffectVisible(showFxEffect);
        setTagVisible(showTag);
        setTemplateVisible(showTemplate);
        setCropVideoVisible(showCropVideo);
        categoryViews.put("5", bubbleView);
        categoryViews.put("3", pasterView);
        categoryViews.put("1", filterView);
        categoryViews.put("4", fxEffectView);
        categoryViews.put("15", templateView);
        categoryViews.put("7", musicView);
        View content = getChildAt(0);
        // Waits for the first layout because button widths are zero before it; the listener
        // removes itself so the padding is set once.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int leftPadding = getResources().getDimensionPixelSize(R.dimen.ugckit_operate_panel_lr_padding);
                int rightPadding = getResources().getDimensionPixelSize(R.dimen.ugckit_operate_panel_lr_padding);
                // With a visible bubble button, each side gets half the width the button has
                // beyond the icon size, e.g. width 200 and icon 120 give 40 per side.
                if (bubbleView != null && bubbleView.getVisibility() != View.GONE) {
                    int availableWidth = bubbleView.getWidth() - getResources().getDimensionPixelSize(R.dimen.ugckit_operate_panel_image_size);
                    leftPadding = availableWidth / 2;
                    rightPadding = leftPadding;
                }
                content.setPadding(leftPadding, content.getPaddingTop(), rightPadding, content.getPaddingBottom());
            }
        });
        bindClickListeners();
    }
    
    /**
     * These setters change only visibility, not categoryViews; handleNewMaterial later skips a
     * button hidden this way.
     */
    public void setBubbleVisible(boolean visible) {
        if (!visible) {
            bubbleView.setVisibility(GONE);
        } else {
            bubbleView.setVisibility(VISIBLE);
        }
    }

    public void setCropVideoVisible(boolean visible) {
        if (!visible) {
            cropVideoView.setVisibility(GONE);
        } else {
            cropVideoView.setVisibility(VISIBLE);
        }
    }

    public void setTemplateVisible(boolean visible) {
        if (!visible) {
            templateView.setVisibility(GONE);
        } else {
            templateView.setVisibility(VISIBLE);
        }
    }

    public void setPasterVisible(boolean visible) {
        if (!visible) {
            pasterView.setVisibility(GONE);
        } else {
            pasterView.setVisibility(VISIBLE);
        }
    }

    public void setFilterVisible(boolean visible) {
        if (!visible) {
            filterView.setVisibility(GONE);
        } else {
            filterView.setVisibility(VISIBLE);
        }
    }

    public void setFxEffectVisible(boolean visible) {
        if (!visible) {
            fxEffectView.setVisibility(GONE);
        } else {
            fxEffectView.setVisibility(VISIBLE);
        }
    }

    public void setTagVisible(boolean visible) {
        if (!visible) {
            tagView.setVisibility(GONE);
        } else {
            tagView.setVisibility(VISIBLE);
        }
    }

    /**
     * Four ids are always requested, plus "15" only for PIC_TEMPLATE and "4" only for
     * VIDEO_EFFECT; they match categoryViews keys, so each result maps back to a button, and
     * results arrive in materialCallback.
     */
    public void checkNewMaterials(String materialType) {
        List<String> categories = new ArrayList<>();
        if (SceneType.PIC_TEMPLATE.equals(materialType)){
            categories.add("15");
        }
        if (SceneType.VIDEO_EFFECT.equals(materialType)){
            categories.add("4");
        }
        categories.add("5");
        categories.add("3");
        categories.add("1");
        categories.add("7");
        MaterialBoxManager.getInstance().checkMaterialNewest(materialType, categories, materialCallback);
    }

    /**
     * With a StoryCallback set, every outcome except a null result ends in exactly one call to it.
     */
    private MaterialResourceCallback materialCallback = new MaterialResourceCallback() {
        @Override
        public void onSuccess(Object object) {
            handleNewMaterial((NewMaterial) object);
        }

        public void handleNewMaterial(NewMaterial material) {
            // A null result reports nothing, not even onReady.
            if (material == null) {
                return;
            }
            // 非新素材
            if (material != null && !material.newestFlag || material.materialTypeId == null) {
                if (OperateCategoryListPanel.this.newMaterialCallback != null) {
                    OperateCategoryListPanel.this.newMaterialCallback.onReady();
                }
                return;
            }
            // 是新素材
            View view = categoryViews.get(material.materialTypeId);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                notifyNewMaterial(material.materialTypeId, material.newestImg);
            } else {
                // view 不存在 或 不可见
                if (OperateCategoryListPanel.this.newMaterialCallback != null) {
                    OperateCategoryListPanel.this.newMaterialCallback.onReady();
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            if (OperateCategoryListPanel.this.newMaterialCallback != null) {
                OperateCategoryListPanel.this.newMaterialCallback.onReady();
            }
        }
    };

    /**
     * Passes the image URL along with the button the tip should point at.
     */
    private void notifyNewMaterial(String materialType, String imgUrl) {
        if (OperateCategoryListPanel.this.newMaterialCallback != null) {
            OperateCategoryListPanel.this.newMaterialCallback.onStickerChanged(imgUrl, categoryViews.get(materialType));
        }
    }

    /**
     * Bubble, paster, filter, effect and template clicks ask panelFrontClickListener first and
     * stop if it returns true; tag, music and crop-video clicks go straight to their own listener.
     */
    private void bindClickListeners() {
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelFrontClickListener != null) {
                    if (panelFrontClickListener.onPanelFrontClick(v)) return;
                }
                if (bubbleClickListener != null) {
                    bubbleClickListener.onBubbleClick(v);
                }
            }
        });

        pasterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelFrontClickListener != null) {
                    if (panelFrontClickListener.onPanelFrontClick(v)) return;
                }

                if (pasterClickListener != null) {
                    pasterClickListener.onPasterClick(v);
                }
            }
        });

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelFrontClickListener != null) {
                    if (panelFrontClickListener.onPanelFrontClick(v)) return;
                }

                if (filterClickListener != null) {
                    filterClickListener.onFilterClick(v);
                }
            }
        });

        fxEffectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelFrontClickListener != null) {
                    if (panelFrontClickListener.onPanelFrontClick(v)) return;
                }

                if (fxEffectClickListener != null) {
                    fxEffectClickListener.onFxEffectClick(v);
                }
            }
        });

        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(v);
                }
            }
        });

        templateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelFrontClickListener != null) {
                    if (panelFrontClickListener.onPanelFrontClick(v)) return;
                }
                if (templateClickListener != null) {
                    templateClickListener.onTemplateClick(v);
                }
            }
        });

        musicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicClickListener != null) {
                    musicClickListener.onMusicClick(v);
                }
            }
        });

        cropVideoView.setOnClickListener(view ->
            dispatchCropVideoClick(view)
        );
    }

    private void dispatchCropVideoClick(View view) {
        if(cropVideoClickListener != null) {
            cropVideoClickListener.onCropVideoClick(view);
        }
    }

    private TagClickListener tagClickListener;

    public void setPanelFrontClickListener(PanelFrontClickListener panelFrontClickListener) {
        this.panelFrontClickListener = panelFrontClickListener;
    }

    public void setOnTemplateListener(TemplateClickListener templateClickListener) {
        this.templateClickListener = templateClickListener;

    }

    public void setOnTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public void setOnBubbleClickListener(BubbleClickListener bubbleClickListener) {
        this.bubbleClickListener = bubbleClickListener;
    }

    public void setOnFilterClickListener(FilterClickListener filterClickListener) {
        this.filterClickListener = filterClickListener;
    }

    public void setOnPasterClickListener(PasterClickListener pasterClickListener) {
        this.pasterClickListener = pasterClickListener;
    }

    public void setOnFxEffectClickListener(FxEffectClickListener fxEffectClickListener) {
        this.fxEffectClickListener = fxEffectClickListener;
    }

    public void setOnTapTouchListener(TapTouchListener tapTouchListener) {
        this.tapTouchListener = tapTouchListener;
    }

    /**
     * A result arriving while this is null is dropped, not queued.
     */
    public void setNewMaterialCallback(StoryCallback newMaterialCallback) {
        this.newMaterialCallback = newMaterialCallback;
    }

    public void setOnMusicClickListener(MusicClickListener musicClickListener) {
        this.musicClickListener = musicClickListener;
    }

    public void setOnCropVideoClickListener(CropVideoClickListener listener) {
        this.cropVideoClickListener = listener;
    }

    /**
     * Clears the id map and drops the listeners so a detached panel calls none of them; they stay
     * null after re-attach until set again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        categoryViews.clear();
        setOnTagClickListener(null);
        setPanelFrontClickListener(null);
        setOnTapTouchListener(null);
        setOnTapTouchListener(null);
        setNewMaterialCallback(null);
        setOnTemplateListener(null);
        setOnBubbleClickListener(null);
        setOnFilterClickListener(null);
        setOnPasterClickListener(null);
        setOnFxEffectClickListener(null);
        setOnMusicClickListener(null);
    }

    /**
     * Reports each touch-down before children see it, then defers to the default, so the tap is
     * observed without stealing the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (tapTouchListener != null) {
                tapTouchListener.onTap();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface ItemClickListener {

        void onItemClick(View v);
    }

    public interface CategoryClickListener {

        void onCategoryClick(View v);
    }

    /**
     * Returning true consumes the click, so the category's own listener is not called.
     */
    public interface PanelFrontClickListener {
        boolean onPanelFrontClick(View v);
    }

    public interface TemplateClickListener{
        void onTemplateClick(View v);
    }

    public interface TagClickListener {
        void onTagClick(View v);
    }

    public interface BubbleClickListener{
        void onBubbleClick(View v);
    }

    public interface PasterClickListener{
        void onPasterClick(View v);
    }

    public interface FilterClickListener{
        void onFilterClick(View v);
    }

    public interface FxEffectClickListener {
        void onFxEffectClick(View v);
    }

    public interface MusicClickListener {
        void onMusicClick(View v);
    }

    /**
     * Called on each ACTION_DOWN that reaches the panel, including ones that land on a button.
     */
    public interface TapTouchListener {

        void onTap();
    }

    public interface CropVideoClickListener {
        void onCropVideoClick(View v);
    }
}
