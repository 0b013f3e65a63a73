/*
 * Shows one text-tag child inside a frame with optional edit, delete and control icons, and lets
 * the user drag the tag within set bounds or tap those icons. addView keeps at most one child, and
 * setAlignment and toggleAlignment create that child through EditTextTag.create. While drawing the
 * icons, onDraw also records the hit rectangles that getTouchRegion later tests, so touch handling
 * relies on the last draw. A drag moves the view by changing its layout margins, clamped to the
 * rectangle given by setBounds. Taps are reported to an OnTagClickListener or through
 * performClick.
 */
package com.jalnelix.android.lib.media.image.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.base.tag.TextTag;
import com.jalnelix.android.lib.media.imagebox.R;

import framework.listener.OnTagClickListener;
import framework.listener.OnTouchChangeListener;
import framework.tag.TagPointOffset;
import framework.tag.TagView;
import framework.tag.TextTagView;
import framework.util.DensityUtil;

public class EditTagView extends FrameLayout implements TagView<TextTag>, TagPointOffset {

    public static final int ALIGN_RIGHT = 1;

    private static final int ALIGN_LEFT = 0;
    /**
     * getTouchRegion returns these REGION_ values, while onTouchEvent compares its result with the
     * TOUCH_ values, so each pair must keep the same number.
     */
    private static final int REGION_CONTROL = 2;
    private static final int REGION_EDIT = 3;
    private static final int REGION_DELETE = 4;

    private static final int DEFAULT_PADDING = 0;
    private static final int DEFAULT_FRAME_WIDTH = 2;
    private static final int DEFAULT_FRAME_COLOR = 0xFFFFFFFF;
    private static final float DEFAULT_ALPHA = 1.0f;
    private static final float DEFAULT_OFFSET = 0;
    private static final int DEFAULT_ALIGNMENT = ALIGN_RIGHT;
    private static final boolean DEFAULT_EDITABLE = true;
    private static final int DEFAULT_MAX_WIDTH = 50;
    private static final int DEFAULT_MAX_HEIGHT = 50;


    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_BODY = 1;
    private static final int TOUCH_CONTROL = 2;
    private static final int TOUCH_EDIT = 3;
    private static final int TOUCH_DELETE = 4;

    /**
     * Drag limits in the parent's coordinates, the same space as getLeft and getTop; they stay
     * zero until setBounds is called, and zero bounds stop any view with a size from being
     * dragged.
     */
    private int boundLeft;
    private int boundTop;
    private int boundRight;
    private int boundBottom;

    /**
     * Hit areas filled in by drawOperateIcons; an empty RectF contains no point, so before the
     * first draw, or for an icon without a drawable, that region is never hit.
     */
    private final RectF editRect = new RectF();
    private final RectF deleteRect = new RectF();
    private final RectF controlRect = new RectF();

    private Paint framePaint;

    /**
     * Down position in view coordinates, used to measure each drag step.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Down position in screen coordinates; the tap test uses these because view coordinates shift
     * when the view itself moves during a drag.
     */
    private float rawTouchDownX;
    private float rawTouchDownY;

    /**
     * Region chosen on ACTION_DOWN; it is reset to TOUCH_NONE on up, on cancel and when a second
     * pointer appears.
     */
    private int pressedRegion = TOUCH_NONE;

    private int framePadding = DEFAULT_PADDING;
    private int frameColor = DEFAULT_FRAME_COLOR;
    private int frameWidth = DEFAULT_FRAME_WIDTH;

    private boolean editable = DEFAULT_EDITABLE;
    /**
     * Set when a non-editable view has already clicked on ACTION_DOWN, so the up branch does not
     * click a second time; it is cleared only in the editable up branch.
     */
    private boolean clickHandled = false;

    /**
     * Running totals of the movement made by drags, plus the shift that toggleAlignment applies.
     */
    private float offsetX;
    private float offsetY;

    /**
     * Starts on the left; addView reads this to decide which content padding goes on which side.
     */
    private int alignment = ALIGN_LEFT;

    private DisplayMetrics displayMetrics;
    private int operateIconHeight;
    private int operateIconWidth;
    private int operateIconTouchExpand;

    private Drawable editTagDrawable;
    private Drawable deleteTagDrawable;
    private Drawable controlTagDrawable;
    /**
     * These flags are read only in drawOperateIcons, and the setters do not invalidate, so a
     * change appears at the next redraw.
     */
    private boolean deleteEnabled = true;
    private boolean editEnabled = true;
    private TextTag tagData;

    private OnTagClickListener tagClickListener = null;

    private int contentPaddingLeft;
    private int contentPaddingRight;
    private int contentPaddingTop;
    private int contentPaddingBottom;

    /**
     * True while the fade-out in toggleAlignment runs, so a second toggle is ignored until the
     * swap finishes.
     */
    private boolean animating;
    private OnTouchChangeListener touchChangeListener;

    public EditTagView(Context context) {
        this(context,null);
    }

    public EditTagView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public EditTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read before initPaint because the paint takes frameColor and frameWidth
        // from them; later changes to those fields do not reach the paint.
        initAttributes(attrs);

        initPaint();
    }

    public void setDeleteEnabled(boolean enabled) {
        deleteEnabled = enabled;
    }

    public void setEditEnabled(boolean enabled) {
        editEnabled = enabled;
    }

    private void initAttributes(AttributeSet attrs){
        displayMetrics = getContext().getResources().getDisplayMetrics();
        // The dip defaults are converted to pixels first and then serve as fallbacks when the
        // matching attribute is absent.
        framePadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,DEFAULT_PADDING,displayMetrics);
        frameWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,DEFAULT_FRAME_WIDTH,displayMetrics);

        final TypedArray attributes = getContext().obtainStyledAttributes(attrs,R.styleable.EditTextTagView);
        framePadding = attributes.getDimensionPixelSize(R.styleable.EditTextTagView_tagFramePadding,framePadding);
        frameWidth = attributes.getDimensionPixelSize(R.styleable.EditTextTagView_tagFrameWidth,frameWidth);
        frameColor = attributes.getColor(R.styleable.EditTextTagView_tagFrameColor, DEFAULT_FRAME_COLOR);
        // getDrawable gives null when the attribute is not set, and an icon with a null drawable
        // is neither drawn nor given a hit area.
        controlTagDrawable = attributes.getDrawable(R.styleable.EditTextTagView_controlTagDrawable);
        editTagDrawable = attributes.getDrawable(R.styleable.EditTextTagView_editTagDrawable);
        deleteTagDrawable = attributes.getDrawable(R.styleable.EditTextTagView_deleteTagDrawable);
        editable = attributes.getBoolean(R.styleable.EditTextTagView_tagEditable, DEFAULT_EDITABLE);
        int defaultIconDimen = DensityUtil.dp2px(getContext(), 24);
        operateIconWidth = attributes.getDimensionPixelSize(R.styleable.EditTextTagView_tagOperateIconWidth, defaultIconDimen);
        operateIconHeight = attributes.getDimensionPixelSize(R.styleable.EditTextTagView_tagOperateIconHeight, defaultIconDimen);

        int defaultContentPadding = DensityUtil.dp2px(getContext(), 6);
        contentPaddingLeft = attributes.getDimensionPixelSize(R.styleable.EditTextTagView_tagContentPaddingLeft, defaultContentPadding);
        contentPaddingRight = attributes.getDimensionPixelSize(R.styleable.EditTextTagView_tagContentPaddingRight, defaultContentPadding);
        contentPaddingTop = attributes.getDimensionPixelSize(R.styleable.EditTextTagView_tagContentPaddingTop, defaultContentPadding);
        contentPaddingBottom = attributes.getDimensionPixelSize(R.styleable.EditTextTagView_tagContentPaddingBottom, defaultContentPadding);

        int defaultTouchExtent = DensityUtil.dp2px(getContext(), 3);
        operateIconTouchExpand = attributes.getDimensionPixelSize(R.styleable.EditTextTagView_tagOperateIconTouchExpand, defaultTouchExtent);
        attributes.recycle();
    }

    private void initPaint(){
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(frameColor);
        framePaint.setStrokeWidth(frameWidth);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        boundLeft = left;
        boundTop = top;
        boundRight = right;
        boundBottom = bottom;
    }

    @Override
    public boolean isEmptyTag() {
        // A tag counts as empty when it has no data, when its text is empty, or when its text
        // still equals the default tip string.
        return getTagData() == null || TextUtils.isEmpty(getTagData().getText())
                || TextUtils.equals(getTagData().getText(), getResources().getString(R.string.take_image_tag_default_tips));
    }

    public void setTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    @Override
    public void setOnTouchChangeListener(OnTouchChangeListener listener) {
        this.touchChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A non-editable tag shows only its child, with no frame or icons, and its hit rectangles
        // are not refreshed.
        if(!isEditable()){
            return;
        }
        drawFrame(canvas);
        drawOperateIcons(canvas);
    }

    private void drawOperateIcons(Canvas canvas) {
        if(controlTagDrawable!=null){
            // The control icon sits in the bottom-right corner, inset by operateIconTouchExpand;
            // for example, width 200, icon 24 and expand 3 give left 173 and right 197.
            int left = getMeasuredWidth() - operateIconWidth - operateIconTouchExpand;
            int top = getMeasuredHeight() - operateIconHeight - operateIconTouchExpand;
            int right = left + operateIconWidth;
            int bottom = top + operateIconHeight;
            controlTagDrawable.setBounds(left,top,right,bottom);
            controlTagDrawable.draw(canvas);

            //计算control点击范围
            controlRect.left = getMeasuredWidth() - operateIconWidth - operateIconTouchExpand * 2;
            // The hit area is larger than the icon: it covers the whole bottom half of the view,
            // starting one more expand to the left of the icon, so with the numbers above x runs
            // from 170 to 200.
            controlRect.top = getMeasuredHeight()/2;
            controlRect.right = getMeasuredWidth();
            controlRect.bottom = getMeasuredHeight();
        }

        if (editTagDrawable != null && editEnabled) {
            // The edit icon takes the top-right corner, and its hit area takes the top half of the
            // right column over the same x range as control.
            int left = getMeasuredWidth() - operateIconWidth - operateIconTouchExpand;
            int top = operateIconTouchExpand;
            int right = left + operateIconWidth;
            int bottom = top + operateIconHeight;
            editTagDrawable.setBounds(left, top, right, bottom);
            editTagDrawable.draw(canvas);

            //计算Edit点击范围
            editRect.left = getMeasuredWidth() - operateIconWidth - operateIconTouchExpand * 2;
            editRect.top = 0;
            editRect.right = getMeasuredWidth();
            editRect.bottom = getMeasuredHeight()/2;
        }

        if(deleteTagDrawable!=null && deleteEnabled){
            // The delete icon takes the top-left corner; its hit area spans x from 0 to the icon
            // width plus twice the expand, over the top half of the view.
            int left = operateIconTouchExpand;
            int top = operateIconTouchExpand;
            int right = left + operateIconWidth;
            int bottom = top + operateIconHeight;
            deleteTagDrawable.setBounds(left, top, right, bottom);
            deleteTagDrawable.draw(canvas);

            deleteRect.left = 0;
            deleteRect.top = 0;
            deleteRect.right = operateIconWidth + operateIconTouchExpand * 2;
            deleteRect.bottom = getMeasuredHeight()/2;
        }
    }

    private void drawFrame(Canvas canvas) {
        // The outline is inset by framePadding on every side, and the stroke is centred on this
        // path, so half of frameWidth falls outside the inset; nothing is drawn when frameWidth is
        // zero or negative.
        float maxSize = framePadding;
        if(frameWidth>0){
            Path path = new Path();
            path.moveTo(maxSize,maxSize);
            path.lineTo(getMeasuredWidth() - maxSize, maxSize);
            path.lineTo(getMeasuredWidth() - maxSize, getMeasuredHeight() - maxSize);
            path.lineTo(maxSize, getMeasuredHeight() - maxSize);
            path.close();
            canvas.drawPath(path,framePaint);
        }
    }

    private void dragTag(MotionEvent event){
        // Without tag data the view does not move.
        if (getTagData() == null) {
            return;
        }
        // Event coordinates are relative to this view, so once it has been laid out at its new
        // margins, the difference from the down point is only the distance not yet followed, and
        // the finger keeps its grip point.
        float dx = event.getX() - touchDownX;
        float dy = event.getY() - touchDownY;

        int oldLeft = getLeft();
        int oldTop = getTop();

        int newLeft = (int)(getLeft() + dx);
        int newRight = newLeft + getMeasuredWidth();
        int newTop = (int)(getTop() + dy);
        int newBottom = newTop + getMeasuredHeight();

        // Only the edge moving toward a bound is clamped; for example, boundLeft 0, left 5 and dx
        // -8 give newLeft -3, which is clamped to 0, and the right edge moves to match.
        if (dx < 0) {
            if (newLeft < boundLeft) {
                newLeft = boundLeft;
                newRight = newLeft + getMeasuredWidth();
            }
        } else {
            if (newRight > boundRight) {
                newRight = boundRight;
                newLeft = newRight - getMeasuredWidth();
            }
        }

        if (dy < 0) {
            if (newTop < boundTop) {
                newTop = boundTop;
                newBottom = newTop + getMeasuredHeight();
            }
        } else {
            if (newBottom > boundBottom) {
                newBottom = boundBottom;
                newTop = newBottom - getMeasuredHeight();
            }
        }

        // This check also covers the edges not clamped above, so a view larger than the bounds, or
        // one already outside them on its other side, is not moved at all.
        if (newLeft >= boundLeft
                && newRight <= boundRight
                && newTop >= boundTop
                && newBottom <= boundBottom) {
            moveBy(oldLeft,oldTop,newLeft,newTop);
        }
    }

    private void moveBy(int oldLeft,int oldTop,int newLeft,int newTop){
        // The shift is applied as margin changes, which take effect only when the layout params
        // are MarginLayoutParams; the offsets are updated either way.
        int dLeft = newLeft - oldLeft;
        offsetX += dLeft ;
        int dTop = newTop - oldTop;
        offsetY += dTop;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if(layoutParams instanceof ViewGroup.MarginLayoutParams){
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin += dLeft;
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin += dTop;
            setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setAlignment(int alignment) {
        // The child is created only while no tag data is set, and addView replaces any existing
        // child, so call this before setTagData if the child is to receive the text.
        this.alignment = alignment;
        if (getTagData() == null) {
            addView(EditTextTag.create(getContext(), this.alignment));
        }
        invalidate();
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    @Override
    public Point getPoint(){
        // Takes the child's point and moves it by this view's position in the parent; with no
        // EditTextTag child the result is this view's top-left corner.
        Point point = new Point();
        if (getChildCount() > 0) {
            View view = getChildAt(0);
            if (view instanceof EditTextTag) {
                point = ((EditTextTag) view).getPoint();
            }
        }
        return new Point((int) (getLeft() + point.x), (int) (getTop() + point.y));
    }

    @Override
    public void setPoint(Point point){
        // New WRAP_CONTENT parameters replace the existing ones, so any earlier margins are
        // dropped.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = point.x - getPointToEdgeOffsetX();

        // Centres the view vertically on the point; for example, point (300, 400), edge offset 20
        // and measured height 60 give margins 280 and 370. Before measuring, the height is zero
        // and the top edge sits on the point.
        layoutParams.topMargin = point.y - getMeasuredHeight() / 2;
        setLayoutParams(layoutParams);
    }

    @Override
    public boolean isEditable(){
        return editable;
    }

    @Override
    public int getTagToPointOffsetX() {
        // Delegates to the first child; with no child, getChildAt gives null, which fails
        // instanceof, and any exception is printed, and both cases return 0.
        try {
            View view = getChildAt(0);
            if (view instanceof TagPointOffset) {
                return ((TagPointOffset) view).getTagToPointOffsetX();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public int getPointToEdgeOffsetX() {
        // Uses the same delegation and the same fallback to 0 as getTagToPointOffsetX.
        try {
            View view = getChildAt(0);
            if (view instanceof TagPointOffset) {
                return ((TagPointOffset) view).getPointToEdgeOffsetX();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void setEditable(boolean editable){
        this.editable = editable;
        invalidate();
    }

    @Override
    public void setTagData(TextTag tag) {
        // Null tags and equal tags are ignored, so setting the same tag again does not reposition
        // the child.
        if(tag == null) return;
        if(tag.equals(tagData)) return;

        this.tagData = tag;
        // The stored tag is replaced even when there is no single child to show it.
        if(getChildCount()==1){
            View view = getChildAt(0);
            if(view instanceof TextTagView){
                ((TextTagView)view).setTagData(tag.getText());
            }
            // The margin check is posted to the next animation frame so that the child has
            // measured its new text first.
            postOnAnimation(()-> adjustLeftMargin(view));
        }
    }

    private void adjustLeftMargin(View child){
        // The posted task may run after the view has left the window, and in that case it does
        // nothing.
        if(!isAttachedToWindow()) {
            return;
        }
        if(child instanceof EditTextTag) {
            EditTextTag editTextTag = (EditTextTag)child;
            int TextWidth = editTextTag.getTextWidth();
            int TextViewWidth = editTextTag.getTextViewWidth();
            // If the text plus its horizontal padding is wider than the text view, the whole tag
            // shifts left by the excess; for example, text 120 with padding 8 and 8 against a
            // width of 100 reduces leftMargin by 36.
            TextWidth += editTextTag.getTextPaddingLeft() + editTextTag.getTextPaddingRight();
            if(TextWidth>TextViewWidth) {
                ViewGroup.LayoutParams layoutParams=getLayoutParams();
                if(layoutParams instanceof ViewGroup.MarginLayoutParams){
                    ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin -= (TextWidth - TextViewWidth);
                    setLayoutParams(layoutParams);
                }
            }
        }
    }

    @Override
    public TextTag getTagData() {
        return tagData;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-editable tag clicks at once on press and marks the click as handled; its later
        // events go to FrameLayout's default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isEditable()) {
            performClick();
            clickHandled = true;
            invalidate();
        }

        if (!isEditable()) {
            return super.onTouchEvent(event);
        }

        // A second pointer drops the press, and the event is not consumed.
        if (event.getPointerCount() > 1) {
            pressedRegion = TOUCH_NONE;
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                rawTouchDownX = event.getRawX();
                rawTouchDownY = event.getRawY();
                if (touchChangeListener != null) {
                    // The listener hears true on every down and false on every up or cancel.
                    touchChangeListener.onTouchChange(true);
                }
                pressedRegion = getTouchRegion(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                int currentRegion = getTouchRegion(event.getX(), event.getY());
                // Moving out of the pressed region pauses the drag without ending the press, and
                // moving back into it resumes the drag.
                if (pressedRegion != currentRegion) {
                    break;
                }
                if (currentRegion == TOUCH_BODY) {
                    float absX = Math.abs(event.getX() - touchDownX);
                    float absY = Math.abs(event.getY() - touchDownY);
                    // Either axis may pass the threshold, so a purely horizontal or vertical move
                    // also drags. A slop of 24 px gives a threshold of 3 px.
                    int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() / 8;
                    if (absX >= touchSlop || absY >= touchSlop) {
                        dragTag(event);
                    }
                }
                break;
            // A cancel ends the press and tells the touch listener the touch is over.
            case MotionEvent.ACTION_CANCEL:
                if (touchChangeListener != null) {
                    touchChangeListener.onTouchChange(false);
                }
                pressedRegion = TOUCH_NONE;
                break;
            case MotionEvent.ACTION_UP:
                if (touchChangeListener != null) {
                    touchChangeListener.onTouchChange(false);
                }

                if (tagClickListener != null) {
                    int currentRegion2 = getTouchRegion(event.getX(), event.getY());
                    // Edit and delete fire only when the touch is released inside the region where
                    // it was pressed, whereas control fires on any release after being pressed.
                    if (pressedRegion == TOUCH_EDIT && currentRegion2 == pressedRegion) {
                        tagClickListener.onEditClick(this);
                    }
                    if (pressedRegion == TOUCH_DELETE && currentRegion2 == pressedRegion) {
                        tagClickListener.onDeleteClick(this);
                    }
                    if (pressedRegion == TOUCH_CONTROL) {
                        tagClickListener.onControlClick(this);
                    }
                }

                // A body press counts as a tap only if the finger moved less than half the touch
                // slop on each screen axis, for example under 12 px for a slop of 24.
                if(pressedRegion == TOUCH_BODY &&
                        Math.abs(event.getRawX() - rawTouchDownX) < (ViewConfiguration.get(getContext()).getScaledTouchSlop()/2) &&
                        Math.abs(event.getRawY() - rawTouchDownY) < (ViewConfiguration.get(getContext()).getScaledTouchSlop()/2)) {
                    if(!clickHandled) {
                        performClick();
                    }
                }

                clickHandled = false;
                pressedRegion = TOUCH_NONE;
                break;
        }
        // Every event that reaches the switch is consumed, so the parent does not also handle it.
        return true;
    }

    public void toggleAlignment(){
        if(animating){
            return;
        }
        final View child = getChildAt(0);
        if(child==null){
            return;
        }
        // The shift between the two layouts is the child's width less 14.4 dp; it is added to
        // offsetX when switching to the right and subtracted when switching to the left.
        int offset = child.getMeasuredWidth() - DensityUtil.dp2px(getContext(), 14.4f);
        if(alignment==ALIGN_LEFT){
            alignment = ALIGN_RIGHT;
            offsetX += offset ;
        }else{
            alignment = ALIGN_LEFT;
            offsetX -= offset ;
        }
        // Alignment is already flipped here, so both the new child and the margins chosen in
        // addView use the new side.
        final View newTag = EditTextTag.create(getContext(), alignment);
        animating = true;
        // The old child fades out over 100 ms before the swap; a cancelled fade still swaps, so
        // animating is cleared.
        child.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                swapTags(child, newTag);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                swapTags(child, newTag);
            }

            private void swapTags(View oldTag, View newTag) {
                if (oldTag instanceof EditTextTag && newTag instanceof EditTextTag) {
                    // Only the text string is carried over to the new child.
                    String data = ((EditTextTag) oldTag).getTagData();
                    ((EditTextTag) newTag).setTagData(data);
                }
                removeView(oldTag);
                addView(newTag);
                animating = false;
            }
        }).start();
    }

    @Override
    public void addView(View child) {
        // Views that are not a TextTagView are dropped, and removeAllViews keeps the layout to at
        // most one child.
        if(!(child instanceof TextTagView)){
            return;
        }

        removeAllViews();
        // FrameLayout skips onDraw by default; turning that off lets the frame and icons be drawn.
        setWillNotDraw(false);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // For right alignment the left and right content paddings swap sides; for example, frame
        // padding 0, left 6 and right 10 give left and right margins of 6 and 10, or 10 and 6 when
        // right-aligned.
        if (alignment == ALIGN_LEFT) {
            layoutParams.setMargins(framePadding + contentPaddingLeft, framePadding + contentPaddingTop,
                    framePadding + contentPaddingRight, framePadding + contentPaddingBottom);
        } else {
            layoutParams.setMargins(framePadding + contentPaddingRight,framePadding + contentPaddingTop,
                    framePadding + contentPaddingLeft, framePadding + contentPaddingBottom);
        }

        super.addView(child,layoutParams);
    }

    private int getTouchRegion(float x, float y) {
        // Regions are checked in the order control, edit, delete, so where rectangles overlap the
        // earlier one wins; RectF.contains includes the left and top edges but not the right and
        // bottom, and any other point counts as body.
        if (controlRect.contains(x, y)) {
            return REGION_CONTROL;
        } else if (editRect.contains(x, y)) {
            return REGION_EDIT;
        } else if (deleteRect.contains(x, y)) {
            return REGION_DELETE;
        } else {
            return TOUCH_BODY;
        }
    }
}
