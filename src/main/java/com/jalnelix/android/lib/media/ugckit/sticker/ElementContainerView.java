package com.jalnelix.android.lib.media.ugckit.sticker;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the stickers of an editing page, in the order they were added (the last one on top), and
 * which one of them is selected. Centres are kept inside the edit area once one is set.
 */
public class ElementContainerView extends AbsoluteLayout {

    /** What a page hears of stickers being added, removed, tapped or moved. */
    public interface Callback {
        void onElementAdded(StickerElement element);

        void onElementRemoved(StickerElement element);

        void onElementClicked(StickerElement element);

        void onElementChanged(StickerElement element);
    }

    /** A callback that ignores every event; pages override the ones they need. */
    public static class SimpleCallback implements Callback {
        @Override
        public void onElementAdded(StickerElement element) {
        }

        @Override
        public void onElementRemoved(StickerElement element) {
        }

        @Override
        public void onElementClicked(StickerElement element) {
        }

        @Override
        public void onElementChanged(StickerElement element) {
        }
    }

    /** The action listener a page sets as its one click listener; it also hears an operate tip tapped. */
    public interface ElementClickListener extends ElementActionListener {
        void onOperateTipClicked(OperateTipModel operateTipModel);
    }

    /** A click listener that ignores every event; pages override the ones they need. */
    public static class SimpleElementClickListener extends SimpleElementActionListener implements ElementClickListener {
        @Override
        public void onOperateTipClicked(OperateTipModel operateTipModel) {
        }
    }

    protected final List<StickerElement> elements = new ArrayList<>();
    protected StickerElement selectedElement;
    protected RectF editArea;
    protected Callback callback;
    protected ElementClickListener elementClickListener;

    public ElementContainerView(Context context) {
        super(context);
    }

    public ElementContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElementContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds the sticker on top of the others and selects it. */
    public void addElement(DecorationElement decorationElement) {
        if (!(decorationElement instanceof StickerElement) || elements.contains(decorationElement)) {
            return;
        }
        StickerElement element = (StickerElement) decorationElement;
        element.attach(this);
        elements.add(element);
        keepInEditArea(element);
        selectElement(element);
        if (callback != null) {
            callback.onElementAdded(element);
        }
    }

    public void removeElement(StickerElement element) {
        if (element == null || !elements.remove(element)) {
            return;
        }
        if (selectedElement == element) {
            selectedElement = null;
        }
        element.release();
        if (callback != null) {
            callback.onElementRemoved(element);
        }
        for (ElementActionListener l : new ArrayList<>(actionListeners)) {
            l.onElementRemoved(element);
        }
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Takes the place of the click listener set before; it hears the stickers' actions like the others. */
    public void setElementClickListener(ElementClickListener listener) {
        actionListeners.remove(elementClickListener);
        elementClickListener = listener;
        addElementActionListener(listener);
    }

    /** Lays every sticker out again from its position, size, scale and rotation, and redraws. */
    public void refresh() {
        for (StickerElement element : elements) {
            element.updateLayout();
        }
        invalidate();
    }

    public void refreshElements() {
        refresh();
    }

    /** Makes an added sticker visible and lays it out at its current place. */
    public void showElement(StickerElement element) {
        if (element == null || !elements.contains(element)) {
            return;
        }
        if (element.contentView != null) {
            element.contentView.setVisibility(VISIBLE);
        }
        element.updateLayout();
    }

    /** A copy of the stickers, bottom first. */
    public List<StickerElement> getElementList() {
        return new ArrayList<>(elements);
    }

    public StickerElement getSelectElement() {
        return selectedElement;
    }

    /** The font and bubble pages ask for the selected sticker under this name. */
    public StickerElement getSelectedElement() {
        return selectedElement;
    }

    public void selectElement(StickerElement element) {
        if (selectedElement == element || !element.isSelectable()) {
            return;
        }
        unselectAll();
        selectedElement = element;
        element.showDecoration();
        if (element.decoration != null) {
            element.decoration.bringToFront();
        }
        for (ElementActionListener l : new ArrayList<>(actionListeners)) {
            l.onElementSelected(element);
        }
    }

    /** Deselects the selected sticker before a new one is added, which then is the selected one. */
    public void prepareForNewElement() {
        unselectAll();
    }

    /** Deselects the selected sticker, if any. */
    public void unselectElement() {
        unselectAll();
    }

    /** Deselects the selected sticker, if any; true when one was selected. */
    public boolean unselectAll() {
        StickerElement old = selectedElement;
        selectedElement = null;
        if (old != null) {
            old.hideDecoration();
            onElementUnselected(old);
        }
        return old != null;
    }

    /** Called after a sticker was deselected. */
    protected void onElementUnselected(StickerElement element) {
    }

    /** The area the stickers' centres stay in, in this view's coordinates. */
    public void setEditArea(float left, float top, float right, float bottom) {
        editArea = new RectF(left, top, right, bottom);
        for (StickerElement element : elements) {
            keepInEditArea(element);
        }
    }

    /** The edit area, or null when none is set. */
    public RectF getEditorRect() {
        return editArea;
    }

    public void setEditorRect(RectF rect) {
        if (rect == null) {
            editArea = null;
            return;
        }
        setEditArea(rect.left, rect.top, rect.right, rect.bottom);
    }

    protected void keepInEditArea(StickerElement element) {
        if (editArea == null) {
            return;
        }
        element.posX = Math.max(editArea.left, Math.min(editArea.right, element.posX));
        element.posY = Math.max(editArea.top, Math.min(editArea.bottom, element.posY));
        element.updateLayout();
    }

    /** The topmost sticker under (x, y), or null. */
    protected StickerElement findElementAt(float x, float y) {
        for (int i = elements.size() - 1; i >= 0; i--) {
            StickerElement element = elements.get(i);
            if (element.hitTest(x, y)) {
                return element;
            }
        }
        return null;
    }

    /** Each listener is kept once; a page moving to another container hands its set over. */
    protected Set<ElementActionListener> actionListeners = new LinkedHashSet<>();

    public void addElementActionListener(ElementActionListener listener) {
        if (listener != null) {
            actionListeners.add(listener);
        }
    }

    public Set<ElementActionListener> getElementActionListenerSet() {
        return actionListeners;
    }

    public void setElementActionListenerSet(Set<ElementActionListener> listeners) {
        actionListeners = listeners != null ? listeners : new LinkedHashSet<>();
    }

    /** What a page hears of a sticker being selected, touched, clicked, let go or removed. */
    public interface ElementActionListener {
        void onElementSelected(StickerElement element);

        void onElementRemoved(StickerElement element);

        /** The finger left a sticker it had touched. */
        void onElementReleased(StickerElement element);

        /** A touch went down on the sticker, or on none (null). */
        void onElementTouched(StickerElement element, MotionEvent event);

        void onElementClicked(StickerElement element);

        /** The frame's edit button of the sticker was tapped. */
        void onDecorationEdit(DecorationElement element);

        /** The frame's delete button took the sticker off. */
        void onDecorationDelete(DecorationElement element);
    }

    /** A listener that ignores every action; pages override the ones they need. */
    public static class SimpleElementActionListener implements ElementActionListener {
        @Override
        public void onElementSelected(StickerElement element) {
        }

        @Override
        public void onElementRemoved(StickerElement element) {
        }

        @Override
        public void onElementReleased(StickerElement element) {
        }

        @Override
        public void onElementTouched(StickerElement element, MotionEvent event) {
        }

        @Override
        public void onElementClicked(StickerElement element) {
        }

        @Override
        public void onDecorationEdit(DecorationElement element) {
        }

        @Override
        public void onDecorationDelete(DecorationElement element) {
        }
    }
}
