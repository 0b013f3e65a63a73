/*
 * Text-bubble editing panel for the image scene. It hosts a NewBubbleFragment material picker, an
 * input row and a gesture frame, and ties them to the stickers in the container supplied through
 * bindContainer. A material selected through the shared view model reaches
 * onSelectedMaterialChanged. The back and done controls end editing through applyEffect or
 * clearEffect. onViewCreated binds the views, registers the observers and then loads image-scene
 * materials. bindContainer has to run before the view is created, because bindViews does nothing
 * without a container provider.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelix.android.lib.media.base.widget.GestureFrameLayout;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.bubble.NewBubbleFragment;
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.SelectedBubbleMaterial;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import com.jalnelix.android.lib.media.ugckit.view.FontFragment;
import melrelor.overlay.FontBubbleSticker;

public class ImageFontBubbleFragment extends FontFragment implements View.OnClickListener {

    private final String tag = "ImageBubbleFragment";
    NewBubbleFragment bubbleFragment = null;

    /**
     * Pairs a bubble's parameters with the sticker element they describe.
     */
    public static class BubbleBinding {
        public TCBubbleViewParams params;
        public FontBubbleSticker element;

        public BubbleBinding(TCBubbleViewParams params, FontBubbleSticker element) {
            this.params = params;
            this.element = element;
        }
    }


    public static ImageFontBubbleFragment newInstance(String keytype) {
        Bundle arg = new Bundle();
        // The edit type is stored under the "edit_page" argument key.
        arg.putString("edit_page", keytype);
        ImageFontBubbleFragment fragment = new ImageFontBubbleFragment();
        fragment.setArguments(arg);
        return fragment;
    }


    /**
     * Both observers are tied to the view lifecycle, so they stop when the view is destroyed and
     * are added again on the next onViewCreated.
     */
    private void observeViewModels() {
        // The selected material and clicks are both observed with the view lifecycle as owner.
        viewModel.getSelectedMaterialLiveData().observe(getViewLifecycleOwner(), this::onSelectedMaterialChanged);

        viewModel.getViewLiveData().observe(getViewLifecycleOwner(), this::onBubbleClick);
    }

    private void onSelectedMaterialChanged(SelectedBubbleMaterial pair) {
        // A selection without a material means deselection, so the editor is emptied and the input
        // loses focus.
        if (pair.getBubbleMaterial() != null) {
            onBubbleMaterialSelected(pair.getBubbleMaterial());
        } else {
            resetEditor();
            if (inputEditText != null) {
                // 清除输入框的焦点
                inputEditText.clearFocus();
            }
        }
    }

    private void onBubbleClick(View view) {
        int viewId = view.getId();
        // Uses the same mapping as onClick: the back row applies the effect, and the done text
        // clears it.
        if (viewId == R.id.bubble_back_ll) {
            applyEffect();
        } else if (viewId == R.id.bubble_tv_done) {
            clearEffect();
        }
    }

    @Override
    protected void applyBubbleMaterial(final FontBubbleSticker element, final BubbleMaterial item) {
        super.applyBubbleMaterial(element, item);
        // Params are cached only after the parent has applied the material to the element.
        cacheBubbleParams(element);
    }

    /**
     * Does not change the bubble. It hides the keyboard, records keyboardHidden and clears input
     * focus. It returns early when the input is not bound yet.
     */
    public void randomizeBubble() {
        if (inputEditText == null) {
            return ;
        }
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // The first attempt to hide uses HIDE_NOT_ALWAYS. When that reports that nothing was
        // hidden, a second attempt uses HIDE_IMPLICIT_ONLY.
        if(!manager.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
            manager.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        keyboardHidden = true;
        inputEditText.clearFocus();
    }

    public void bindContainer(ContainerProvider provider) {
        this.containerProvider = provider;
        // A click on any element reopens the editor with the current input text, but only while
        // this fragment is visible and resumed.
        containerProvider.getContainerView().setElementListener(new DecorationElementContainerView.ElementListener() {
            @Override
            public void onElementClick(StickerElement element) {
                if (isVisible() && isResumed()) {
                    showEditText(inputEditText.getText().toString());
                }
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdv_fragment_image_bubble_word2, container, false);
    }

    /**
     * fragment被创建
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * fragment视图层被创建
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        observeViewModels();
        loadBubbleMaterials(SceneType.IMAGE);
    }

    /**
     * 不显示的时候释放焦点
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isAdded()) {
            return;
        }
        if (hidden) {
            resetEditor();
        }
    }

    private void bindViews(View view) {
        // Without a container provider, none of the views or listeners below are set up here.
        if (containerProvider == null) {
            return;
        }
        contentLayout = (FrameLayout) view.findViewById(R.id.bg_select_view);
        if (getContext() instanceof FragmentActivity) {
            // The picker is placed through this fragment's child manager, replacing any earlier
            // one; commitAllowingStateLoss does not throw when state is already saved.
            FragmentManager supportFragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            bubbleFragment = new NewBubbleFragment();
            bubbleFragment.applyStyle(SceneType.IMAGE);
            transaction.replace(R.id.bg_select_view, bubbleFragment);
            transaction.commitAllowingStateLoss();
        }
        inputEditText = (EditText) view.findViewById(R.id.edt_comment_input);
        inputRow = view.findViewById(R.id.edt_comment_content);
        hintTextView = (TextView) view.findViewById(R.id.tv_comment_send);
        // The send text starts hidden. Tapping it ends editing the same way as the keyboard's done
        // action and then drops focus.
        hintTextView.setVisibility(View.GONE);
        hintTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBubbleEditing();
                inputEditText.clearFocus();
            }
        });
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    isBubbleEditing();
                }
                // Returning false leaves the action to default handling after isBubbleEditing has
                // run.
                return false;
            }
        });
        addTextWatcher();
        GestureFrameLayout gestureFrame = getView().findViewById(R.id.gesture_frame);
        setTouchListener(gestureFrame);
    }

    @Override
    protected Rect getTouchRect() {
        Rect editRect = new Rect();
        // The global visible bounds of the bubble content, returned for the touch handling that
        // calls onOutsideTouch.
        getView().findViewById(R.id.bubble_layout_content).getGlobalVisibleRect(editRect);
        return editRect;
    }

    @Override
    protected void onOutsideTouch() {
        clearEffect();
    }

    public void refreshSelectedElement() {
        // Only bubble stickers are unselected; any other kind of selected element stays selected.
        if (containerProvider.getContainerView().getSelectedElement() instanceof FontBubbleSticker) {
            containerProvider.getContainerView().unselectAll();
        }
    }

    private void showEditText(String text) {
        focusEditor();
        // Null text keeps the field's content; otherwise the cursor moves to the end. The keyboard
        // is requested implicitly after the row has taken focus.
        if (text != null) {
            inputEditText.setText(text);
            inputEditText.setSelection(text.length());
        }
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }


    public void applyBubbleParams(TCBubbleViewParams params) {
        // A selected bubble with empty text is removed before another material is selected.
        removeEmptySelectedElement();
        if (viewModel == null) {
            return;
        }
        int bubblePos = params.wordParamsInfo.getBubblePos();
        SelectedBubbleMaterial material = new SelectedBubbleMaterial();
        material.setPosition(bubblePos);
        material.setBubbleMaterial(params.wordParamsInfo.getBubbleInfo());
        viewModel.selectMaterial(material);
        if (!TextUtils.isEmpty(params.text)) {
            // Cleared before setText, because setText notifies text watchers synchronously. It is
            // not turned back on here.
            textChangeEnabled =false ;
            inputEditText.setText(params.text);
            inputEditText.setSelection(params.text.length());
        }

    }

    private void removeEmptySelectedElement() {
        if (containerProvider == null || containerProvider.getContainerView() == null) {
            return;
        }
        DecorationElementContainerView containerView = containerProvider.getContainerView();
        StickerElement selectElement = containerView.getSelectedElement();
        if (selectElement != null && selectElement instanceof FontBubbleSticker) {
            FontBubbleSticker bubble = (FontBubbleSticker) selectElement;
            TCBubbleViewParams params = bubble.getParams();
            // Both null and empty text count as empty.
            if (TextUtils.isEmpty(params.text)) {
                // remove empty bubble
                containerView.removeElement(selectElement);
            }
        }
    }

    private void finishEditing(boolean clearParams) {
        refreshSelectedElement();

        if (clearParams) {
            isBubbleEditing();
        }
    }

    @Override
    protected boolean isBubbleEditing() {
        removeEmptySelectedElement();
        if (keyboardHidden) {
            // back to edit
            if (containerProvider != null) {
                containerProvider.setEditing(true);
            }
        } else {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            if(!manager.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
                manager.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            return true;
        }
        return false;
    }

    private void focusEditor() {
        if (inputRow == null) {
            return;
        }
        inputRow.setVisibility(View.VISIBLE);
        inputRow.requestFocus();
    }

    @Override
    protected void updateElementText(final StickerElement element, final String text) {
        // The cast assumes that only bubble stickers reach this method.
        FontBubbleSticker bubbleSticker = (FontBubbleSticker) element;
        TCBubbleViewParams params = bubbleSticker.getParams();
        if (!TextUtils.isEmpty(text)) {
            params.text = text;
        } else {
            // Empty input shows the material's hint on the sticker and stores it as params.text,
            // so the bubble no longer counts as empty for removeEmptySelectedElement.
            params.text = params.wordParamsInfo.getBubbleInfo().getTextHint();
        }
        bubbleSticker.setText(params.text);
    }

    @Override
    public void applyEffect() {
        super.applyEffect();
        // The watcher is detached while the field is cleared, so the clearing is not reported to
        // it, and is then attached again.
        removeTextWatcher();
        refreshSelectedElement();
        inputEditText.setText("");
        inputEditText.setHint(R.string.wdv_edit_hint);
        addTextWatcher();
        // After the selection is cleared, the container goes back to editing mode.
        viewModel.clearSelection();
        if (containerProvider != null) {
            containerProvider.setEditing(true);
        }
    }

    @Override
    public void clearEffect() {
        super.clearEffect();
        // Clears the selection first. finishEditing(true) then unselects the bubble sticker and
        // runs isBubbleEditing.
        viewModel.clearSelection();
        finishEditing(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the watcher that bindViews and applyEffect attach.
        removeTextWatcher();
    }


    /**
     * 销毁视图层被调用
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onBubbleInputShown(int inputHeight) {
        if (inputRow == null) return;
        ViewGroup rootView = (ViewGroup) getView();

        int activityHeight = rootView.getChildAt(0).getHeight();
        // Scrolls by the part of the keyboard that covers the input row. A root child height of
        // 1000, a row bottom of 900 and a keyboard of 400 give 400 − 100 = 300 upward.
        rootView.scrollBy(0, inputHeight - (activityHeight - inputRow.getBottom()));
    }

    @Override
    protected void onBubbleInputHidden(int inputHeight) {
        if (inputRow == null) return;
        ViewGroup rootView = (ViewGroup) getView();

        int activityHeight = rootView.getChildAt(0).getHeight();
        // Scrolls by the opposite amount. With the same numbers, 1000 − 900 − 400 = −300, which
        // undoes the earlier scroll as long as the sizes have not changed.
        rootView.scrollBy(0, activityHeight - inputRow.getBottom() - inputHeight);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bubble_back_ll) {
            applyEffect();
        } else if (id == R.id.bubble_tv_done) {
            clearEffect();
        }
    }

    /**
     * Clears the input the same way as applyEffect but leaves the selection and editing mode
     * alone, and ends by hiding the keyboard. It returns early when the input is not bound.
     */
    public void resetEditor() {
        if (inputEditText == null) {
            return;
        }
        removeTextWatcher();
        refreshSelectedElement();
        inputEditText.setText("");
        inputEditText.setHint(R.string.wdv_edit_hint);
        addTextWatcher();
        randomizeBubble();
    }

    @Override
    public String getEffectName() {
        return "editBubble";
    }
}
