/*
 * Abstract fragment base for editing text bubbles. It links an input EditText to FontBubbleSticker
 * elements in a container that a ContainerProvider supplies. The keyboard observer shows or hides
 * the hint and random button, and it picks a default material when the keyboard opens. Typed text
 * goes through the watcher to updateBubbleText, which either updates the selected bubble or
 * creates a new one. Before a material change, each sticker is snapshotted into cachedParams, and
 * bubbles created here are collected in markedElements. applyEffect deletes the marked bubbles and
 * restores the snapshots, while clearEffect only forgets both and leaves the stickers as they are.
 * The shown code never assigns containerProvider, contentLayout, inputEditText, hintTextView or
 * inputRow, so the methods that check them for null do nothing until they are set.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.lifecycle.ViewModelProvider;

import com.jalnelix.android.lib.media.base.helper.KeyboardHeightObserver;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.widget.GestureFrameLayout;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.effect.bubble.TCWordParamsInfo;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.BubbleTextMaterial;
import com.jalnelix.android.lib.media.materialbox.model.BubbleTextMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.BubbleEditViewModel;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerHelper;
import com.jalnelix.android.lib.media.ugckit.utils.BubbleViewFactory;
import com.jalnelix.android.lib.media.ugckit.view.bubble.ImageFontBubbleFragment;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import melrelor.overlay.FontBubbleSticker;
import melrelor.util4.UtTracker;

public abstract class FontFragment extends BaseEffectFragment {

    private static final String TAG = "FontFragment";
    public static int defaultIndex = -1;
    protected ContainerProvider containerProvider;
    protected FrameLayout contentLayout;
    protected EditText inputEditText;
    protected TextView hintTextView;
    protected View inputRow;
    protected ViewGroup randomLayout;
    protected View randomImageView;
    protected View randomTextView;
    protected KeyboardHeightObserver keyboardHelper;
    protected List<BubbleTextMaterial> textMaterials;
    private TextWatcher textWatcher;
    /**
     * Maps a sticker to a clone of its params plus a copy of the sticker, taken before its first
     * material change in this session; later changes never overwrite that first snapshot.
     */
    private HashMap<StickerElement, ImageFontBubbleFragment.BubbleBinding> cachedParams = new HashMap<>();
    /**
     * Bubbles created by createBubble in this session; removeMarkedElements deletes them from the
     * container.
     */
    private ArraySet<FontBubbleSticker> markedElements = new ArraySet<>();
    /**
     * Starts true and is flipped by the keyboard listener; applyTextHint and isEffectSelectable
     * read it.
     */
    protected boolean keyboardHidden = true;
    protected BubbleEditViewModel viewModel = null;
    /**
     * afterTextChanged reads this flag and then sets it back to true on every change made while
     * the fragment is shown.
     */
    protected boolean textChangeEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so other fragments of the same activity get
        // the same instance and share its selection state.
        viewModel = new ViewModelProvider(requireActivity()).get(BubbleEditViewModel.class);
        if(getArguments() != null){
            viewModel.setPage(getArguments().getString("edit_page"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StickerHelper.init(getContext());
        bindViews(view);
        // A new observer is built for each view; onDestroyView removes its listener.
        initKeyboardHelper();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardHelper != null) {
            keyboardHelper.removeListener();
        }
    }

    /**
     * All three random views call randomizeBubble, so a tap on the layout or on either child has
     * the same effect; the layout must contain all three ids or setOnClickListener throws.
     */
    private void bindViews(View view) {
        randomLayout = view.findViewById(R.id.ugckit_bubble_random_layout);
        randomImageView = view.findViewById(R.id.ugckit_bubble_random_img);
        randomTextView = view.findViewById(R.id.ugckit_bubble_random_text);
        randomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                randomizeBubble();
            }
        });
        randomImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                randomizeBubble();
            }
        });
        randomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                randomizeBubble();
            }
        });
    }

    /**
     * With no materials loaded, a tap only starts the load, which stores the list asynchronously,
     * so text is set only on a later tap. Otherwise a uniformly random title replaces the input
     * and the caret moves to the end. That setText fires the watcher, which sends the title to a
     * bubble only if a material is selected. The click is tracked in both branches.
     */
    private void randomizeBubble() {
        if (textMaterials == null || textMaterials.size() == 0) {
            this.loadBubbleMaterials(SceneType.BUBBLE_TEXT);
        }else{
            Random random = new Random();
            int index = random.nextInt(textMaterials.size());
            if(index >= textMaterials.size()){
                index = textMaterials.size() - 1;
            }
            BubbleTextMaterial material = textMaterials.get(index);
            if(inputEditText != null){
                String newText = material.getTitle();
                inputEditText.setText(newText);
                inputEditText.setSelection(inputEditText.length());
            }
        }
        UtTracker.trackEvent("", "clickRandomBubble", new HashMap<>());
    }

    /**
     * On success, textMaterials is replaced only when both the result and its data are non-null.
     * On failure the old list is kept and the code and message are reported.
     */
    protected void loadBubbleMaterials(String business) {

        MaterialBoxManager.getInstance().getMaterialByBusiness(
                business,
                "17", "0",
                new MaterialResourceCallback<BubbleTextMaterialList>() {
                    @Override
                    public void onSuccess(BubbleTextMaterialList result) {
                        applyMaterials(result);
                    }

                    public void applyMaterials(BubbleTextMaterialList list) {
                        if (list != null && list.data != null) {
                            textMaterials = list.data;
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Map<String, Object> errInfo = new HashMap<>();
                        errInfo.put("errCode", errCode);
                        errInfo.put("errMsg", errMsg);
                        UtTracker.trackDownloadList(false, business, "17", "0", errInfo);
                    }
                });
    }

    /**
     * Only FontBubbleSticker elements are snapshotted, and only once each. Any exception is
     * printed and swallowed, so a failed clone or copy leaves no entry, and restoreCachedParams
     * will then not touch that sticker.
     */
    protected void cacheBubbleParams(StickerElement element) {
        try {
            if (!(element instanceof FontBubbleSticker) || cachedParams.containsKey(element)) {
                return;
            }
            FontBubbleSticker sticker = (FontBubbleSticker) element;
            TCBubbleViewParams params = sticker.getParams().clone();
            Log.i(TAG, " current text: " + params.text);
            FontBubbleSticker snapshot = FontBubbleSticker.copyOf(sticker);
            ImageFontBubbleFragment.BubbleBinding binding = new ImageFontBubbleFragment.BubbleBinding(params, snapshot);
            cachedParams.put(element, binding);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void removeTextWatcher() {
        if (inputEditText != null && textWatcher != null) {
            inputEditText.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * The watcher is detached while the text is cleared, so the empty text never reaches a bubble;
     * it is attached again afterwards.
     */
    protected void resetInput() {
        if (inputEditText != null) {
            removeTextWatcher();
            inputEditText.clearFocus();
            inputEditText.setText("");
            inputEditText.setHint(R.string.wdv_edit_hint);
            addTextWatcher();
        }
    }

    /**
     * Removes any earlier watcher first, so repeated calls leave exactly one attached.
     */
    protected void addTextWatcher() {
        if (inputEditText == null) {
            return;
        }
        removeTextWatcher();
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                DebugLogger.logWithTag(FontFragment.TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isHidden()) {
                    return;
                }
                DebugLogger.logWithTag(FontFragment.TAG, "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is read and raised again on every change, so a lowered flag skips
                // exactly one change.
                boolean enabled = textChangeEnabled;
                textChangeEnabled = true;
                if (isHidden()) {
                    return;
                }
                DebugLogger.logWithTag(FontFragment.TAG, "afterTextChanged");
                // Text goes to a bubble only when a material is selected and the flag was true.
                if (viewModel.getSelectedMaterialLiveData().getValue() != null && enabled) {
                    updateBubbleText(s.toString());
                }
            }
        };
        inputEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Defaults to false, which keeps isEffectSelectable false unless a subclass overrides this.
     */
    protected boolean isBubbleEditing() {
        return false;
    }

    /**
     * Empty hook; only an override changes the text of an existing sticker.
     */
    protected void updateElementText(StickerElement element, String text) {

    }

    protected void markForRemoval(FontBubbleSticker sticker) {
        markedElements.add(sticker);
    }

    /**
     * Empty text brings the hint back. A selected FontBubbleSticker receives the text through
     * updateElementText. Otherwise a new bubble is created from the view model's selected
     * position, and the text itself is not passed to it.
     */
    private void updateBubbleText(String newText) {
        if (containerProvider == null || containerProvider.getContainerView() == null) {
            return;
        }
        if (newText.isEmpty() && inputEditText != null) {
            inputEditText.setHint(R.string.wdv_edit_hint);
        }
        DecorationElementContainerView elementContainer = containerProvider.getContainerView();
        StickerElement current = elementContainer.getSelectedElement();
        if(current != null && current instanceof FontBubbleSticker){
            updateElementText(current, newText);
        }else{
            createBubble(viewModel.getSelectedPosition());
        }
    }

    /**
     * Returns without effect if contentLayout is unset, if there is no material at the index, or
     * if there is no container or sticker. A created bubble is marked, so applyEffect will later
     * delete it.
     */
    protected void createBubble(int selectedIndex) {
        if (contentLayout == null || viewModel.getMaterialAt(selectedIndex) == null) {
            return;
        }
        if (containerProvider == null || containerProvider.getContainerView() == null) {
            return;
        }
        DecorationElementContainerView elementContainer = containerProvider.getContainerView();
        FontBubbleSticker sticker = BubbleViewFactory.createBubble(
                getContext(),
                elementContainer,
                viewModel.getMaterialAt(selectedIndex),
                selectedIndex
        );
        if (sticker == null) {
            return;
        }
        elementContainer.unselectAll();
        elementContainer.addElement(sticker);
        markForRemoval(sticker);
    }

    protected abstract void onBubbleInputShown(int height);

    protected abstract void onBubbleInputHidden(int height);

    /**
     * Acts in two cases: when there is neither a selected position (negative) nor a selected
     * material, or when the selected material has no bubble material. It picks the default bubble
     * only if contentLayout is set and the edit index is 0; otherwise it picks the custom
     * material.
     */
    protected void checkSelection() {
        if ((viewModel.getSelectedPosition() < 0 && viewModel.getSelectedMaterialLiveData().getValue() == null) ||
                (viewModel.getSelectedMaterialLiveData().getValue() != null
                        && viewModel.getSelectedMaterialLiveData().getValue().getBubbleMaterial() == null)) {
            if (contentLayout != null && viewModel.getEditIndex() == 0) {
                viewModel.selectDefaultBubble();
            } else {
                viewModel.selectCustomMaterial();
            }
        }
    }

    protected void initKeyboardHelper() {
        keyboardHelper = new KeyboardHeightObserver(getActivity());
        keyboardHelper.setListener(new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                keyboardHidden = false;
                showTextView();
                checkSelection();
                showRandomButton();
                onBubbleInputShown(height);
            }

            @Override
            public void onKeyboardHidden(int height) {
                keyboardHidden = true;
                hideTextViewAndAdjustMargin();
                hideRandomButton();
                onBubbleInputHidden(height);
            }
        });
    }

    /**
     * A null hint leaves the input unchanged. With the keyboard hidden, focus is dropped; with it
     * shown, the caret goes to the end of the hint.
     */
    protected void applyTextHint(BubbleMaterial material) {
        String text = material.getTextHint();
        if (text != null) {
            inputEditText.setText(text);
            if (keyboardHidden) {
                inputEditText.clearFocus();
            } else {
                inputEditText.setSelection(text.length());
            }
        }
    }

    /**
     * A selected bubble gets the new material. With no bubble selected, only the input is reset to
     * the material's hint.
     */
    protected void onBubbleMaterialSelected(BubbleMaterial material) {
        Log.i(TAG, " onBgSelect material: " + material);
        if (containerProvider == null) {
            return;
        }
        DecorationElementContainerView container = containerProvider.getContainerView();
        if (container == null) {
            return;
        }
        StickerElement current = container.getSelectedElement();
        if(current != null && current instanceof FontBubbleSticker){
            applyBubbleMaterial((FontBubbleSticker) current, material);
        }else{
            resetToMaterial(material);
        }
    }

    /**
     * Snapshots first, so the state before the change can be restored. Text choice, for example
     * with old hint "A" and new hint "B": empty text or "A" (never edited) becomes "B", while user
     * text "Hi" stays "Hi".
     */
    protected void applyBubbleMaterial(FontBubbleSticker sticker, BubbleMaterial material){
        cacheBubbleParams(sticker);
        TCBubbleViewParams params = sticker.getParams();
        BubbleMaterial bindingMaterial = params.wordParamsInfo.getBubbleInfo();
        String text;
        if (TextUtils.isEmpty(params.text)) {
            text = material.getTextHint();
        } else {
            text = params.text;
        }
        if (bindingMaterial != null && TextUtils.equals(
                text,
                bindingMaterial.getTextHint()
        )) {
            text = material.getTextHint();
        }
        // If the sticker's selectedIndex differs from the view model's position,
        // setBubbleViewParams rebuilds wordParamsInfo entirely, so this assignment lasts only when
        // the indices already match.
        params.wordParamsInfo.setBubbleInfo(material);
        setBubbleViewParams(sticker, text);
        if (!TextUtils.isEmpty(text)) {
            // Lowered before setText. The watcher's afterTextChanged raises it again.
            textChangeEnabled = false;
            inputEditText.setText(text);
            inputEditText.setSelection(text.length());
        }
    }

    /**
     * Raises the flag, so the hint text set next does reach updateBubbleText when a material is
     * selected.
     */
    protected void resetToMaterial(BubbleMaterial material){
        textChangeEnabled = true;
        applyTextHint(material);
    }

    /**
     * Unselects everything before removing each marked bubble. The set is cleared afterwards, so a
     * second call does nothing.
     */
    protected void removeMarkedElements() {
        if (markedElements.size() <= 0 || containerProvider == null) {
            return;
        }
        Iterator<FontBubbleSticker> iterator = markedElements.iterator();
        containerProvider.getContainerView().unselectAll();
        while (iterator.hasNext()) {
            containerProvider.getContainerView().removeElement(iterator.next());
        }
        markedElements.clear();
    }

    /**
     * Three branches. If the selected position changed, the default info is rebuilt from the
     * material at that position and the text is left as is. Otherwise non-empty text is stored,
     * and empty text falls back to the current material's hint. The element must be a
     * FontBubbleSticker or the cast throws.
     */
    protected void setBubbleViewParams(StickerElement element, String text) {
        FontBubbleSticker sticker = (FontBubbleSticker) element;
        TCBubbleViewParams params = sticker.getParams();
        if (params.selectedIndex != viewModel.getSelectedPosition()) {
            Log.i(TAG, " setBubbleViewParams change params ");
            params.selectedIndex = viewModel.getSelectedPosition();
            params.wordParamsInfo = TCWordParamsInfo.buildDefaultBubbleInfo(params.selectedIndex, viewModel.getMaterialAt(params.selectedIndex));
        } else if (!TextUtils.isEmpty(text)) {
            params.text = text;
        } else {
            params.text = params.wordParamsInfo.getBubbleInfo().getTextHint();
        }
        sticker.updateParams(params);
    }


    /**
     * Re-applies each cloned params object, then copies position, rotation and scale from the
     * snapshot copy before relayout. The cache is cleared even when it was empty.
     */
    protected void restoreCachedParams() {
        if (cachedParams.size() > 0) {
            final Set<StickerElement> keySet = cachedParams.keySet();
            Iterator<StickerElement> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                StickerElement element = iterator.next();
                if (element instanceof FontBubbleSticker) {
                    ImageFontBubbleFragment.BubbleBinding binding = cachedParams.get(element);
                    FontBubbleSticker sticker = (FontBubbleSticker) element;
                    sticker.updateParams(binding.params);
                    sticker.setPosX(binding.element.getPosX());
                    sticker.setPosY(binding.element.getPosY());
                    sticker.setRotation(binding.element.getRotation());
                    sticker.setScale(binding.element.getScale());
                    sticker.updateLayout();
                }
            }
        }
        cachedParams.clear();
    }

    @Override
    public boolean isEffectSelectable() {
        // Selectable only while the keyboard is shown and a subclass reports that editing is in
        // progress.
        return !keyboardHidden && isBubbleEditing();
    }

    @Override
    public void applyEffect() {
        removeMarkedElements();
        restoreCachedParams();
    }

    /**
     * Drops the undo data without touching any sticker, so current edits and created bubbles are
     * kept.
     */
    @Override
    public void clearEffect() {
        cachedParams.clear();
        markedElements.clear();
    }

    /**
     * The hint is shown with a zero right margin, and hidden with the dp_15 margin. inputRow must
     * be set whenever hintTextView is. The margin is changed on the existing layout params object.
     */
    protected void showTextView() {
        if (hintTextView != null) {
            hintTextView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) inputRow.getLayoutParams();
            lp.rightMargin = 0;
        }
    }

    protected abstract Rect getTouchRect();

    protected void hideTextViewAndAdjustMargin() {
        if (hintTextView != null) {
            hintTextView.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) inputRow.getLayoutParams();
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_15);
        }
    }

    protected void showRandomButton() {
        if (randomLayout != null) {
            randomLayout.setVisibility(View.VISIBLE);
            UtTracker.trackEvent("", "showRandomBubble", new HashMap<>());
        }
    }

    protected void hideRandomButton() {
        if (randomLayout != null) {
            randomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lowered so the emptying setText does not reach a bubble. If inputEditText is null, the flag
     * stays lowered and the next text change is skipped.
     */
    protected void clearInputText() {
        textChangeEnabled = false;
        if (inputEditText != null) {
            inputEditText.setText("");
            inputEditText.clearFocus();
        }
    }

    protected void setTouchListener(GestureFrameLayout gestureFrameLayout) {
        gestureFrameLayout.setOnClickTouchListener(event -> {
            return handleOutsideTouch(event);
        });
    }

    /**
     * Returns false, leaving the touch unhandled, when any sticker is selected or when the raw
     * screen point falls on a bubble's bounds, frame rect or content view's visible rect.
     * Otherwise, a point outside getTouchRect() calls onOutsideTouch and is consumed; a point
     * inside it returns false.
     */
    private boolean handleOutsideTouch(MotionEvent event)
    {
        Rect rect = getTouchRect();
        if (containerProvider.getContainerView().getSelectedElement() != null) {
            Log.w(TAG, "mElementShowingView");
            return false;
        }
        List<StickerElement> elements = containerProvider.getContainerView().getElementList();

        if (elements != null && elements.size() > 0) {
            for (StickerElement element : elements) {
                if (!(element instanceof FontBubbleSticker)) {
                    continue;
                }
                FontBubbleSticker bubble = ((FontBubbleSticker) element);
                // Each bubble's own bounds; rect keeps getTouchRect() for the final check below.
                Rect bubbleBounds = bubble.getBounds();
                RectF bubbleRect = ((FontBubbleSticker) element).getFrameRect();
                Rect svgRect = new Rect();
                bubble.contentView.getGlobalVisibleRect(svgRect);
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                if (bubbleBounds.contains(x, y) || bubbleRect.contains(x, y) || svgRect.contains(x, y)) {
                    Log.i(TAG, " element contains ");
                    return false;
                }
            }
        }
        // Here the event's own coordinates are tested, not the raw screen ones used for the
        // bubbles.
        int x = (int)event.getX();
        int y = (int)event.getY();
        if(!rect.contains(x, y)){
            onOutsideTouch();
            return true;
        }
        return false;
    }

    protected abstract void onOutsideTouch();

    public interface ContainerProvider {

        DecorationElementContainerView getContainerView();

        void setEditing(boolean editing);
    }
}
