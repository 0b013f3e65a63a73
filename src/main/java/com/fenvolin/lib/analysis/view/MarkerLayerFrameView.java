/*
 * Overlays dashed frames and labels on every visible, clickable view that has a non-empty content
 * description. These views are found by walking a view group's tree once at construction, and each
 * box is stored relative to that group's top. Drawing and hit-testing both use that one list.
 * Touch handling keeps its own pressed flag and schedules its own long-press runnable. A tap
 * reports the label under the lift point to the click listener, a long press reports the label
 * under the down point to the long-click listener, and setting either listener turns touch
 * handling on.
 */
package com.fenvolin.lib.analysis.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MarkerLayerFrameView extends View{
    /**
     * One recorded target: its box measured from the content top, and its label taken from the
     * content description.
     */
    static class ViewInfo{
        public Rect rect;
        public String spmId;
    }
    private Paint mPaint;
    private Paint mTextPaint;
    private Rect mTextRect;
    private Paint mBackGroundPaint;
    /**
     * Filled once by the view-group constructor, with descendants stored before their ancestors.
     */
    private List<ViewInfo> mRectList;
    /**
     * Global top of the scanned root, subtracted from each box so that boxes are measured from the
     * root's top edge.
     */
    private int mContentTop;
    /**
     * These flags gate onTouchEvent: while neither listener is set, every touch passes through.
     */
    private boolean mClickable = false;
    private boolean mLongClickable = false;
    private FrameViewOnclickListener mFrameViewOnclickListener;
    private FrameViewOnLongClickListener mOnLongClickListener;

    public MarkerLayerFrameView(Context context, AttributeSet attrs){
        super(context, attrs);
        mRectList = new ArrayList<ViewInfo>();
    }

    public interface FrameViewOnclickListener{
        void onClick(String spm);
    }

    public void setFrameViewOnclickListener(FrameViewOnclickListener listener){
        mFrameViewOnclickListener = listener;
        mClickable = true;
        // The empty framework listener makes the view clickable for performClick. The label itself
        // is reported separately by performFrameClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    public interface FrameViewOnLongClickListener{
        void onLongClick(String spm);
    }

    public void setFrameViewOnLongClickListener(FrameViewOnLongClickListener listener){
        mOnLongClickListener = listener;
        mLongClickable = true;
        // This listener returns false, and the label is reported from CheckForLongPress rather
        // than from here.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    public MarkerLayerFrameView(Context context, ViewGroup viewGroup){
        super(context);
        mRectList = new ArrayList<>();
        Rect rect = new Rect();
        // The tree is scanned only here, so later changes to the group's children are not
        // reflected.
        viewGroup.getGlobalVisibleRect(rect);
        mContentTop = rect.top;
        filterViewInCondition(viewGroup);
        initPaint();
    }

    private void initPaint(){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.argb(180, 3, 127, 255));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        // Dashes of 4 pixels with gaps of 6, with the pattern starting 6 pixels in.
        PathEffect pathEffect = new DashPathEffect(new float[]{4, 6, 4, 6}, 6);
        mPaint.setPathEffect(pathEffect);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(34);
        mTextPaint.setColor(Color.WHITE);
        mTextRect = new Rect();

        mBackGroundPaint = new Paint();
        mBackGroundPaint.setColor(Color.argb(180, 3, 127, 255));
        mBackGroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Depth-first: a group's children are visited before the group itself is tested, so nested
     * targets land earlier in the list than the group that holds them. A view qualifies only if it
     * has a non-empty description, is clickable and is VISIBLE.
     */
    private void filterViewInCondition(ViewGroup viewGroup){
        int childCount = viewGroup.getChildCount();
        for(int i = 0; i < childCount; i++){
            View childView = viewGroup.getChildAt(i);
            CharSequence spm = childView.getContentDescription();
            if(childView instanceof ViewGroup){
                filterViewInCondition((ViewGroup) childView);
                if(!TextUtils.isEmpty(spm) && childView.isClickable() && childView.getVisibility() == View.VISIBLE){
                    constructViewInfo(childView);
                }
            }else{
                if(!TextUtils.isEmpty(spm) && childView.isClickable() && childView.getVisibility() == View.VISIBLE){
                    constructViewInfo(childView);
                }
            }
        }
    }

    private void constructViewInfo(View view){
        ViewInfo viewInfo = new ViewInfo();
        Rect rect = getRect(view);
        CharSequence spm = view.getContentDescription();
        // Views that getRect rejects are skipped without error.
        if(TextUtils.isEmpty(spm) || rect == null){
            return;
        }
        viewInfo.spmId = spm.toString();
        viewInfo.rect = rect;
        mRectList.add(viewInfo);
    }

    private Rect getRect(View view){
        Rect viewRect = null;
        if(view.getVisibility() == VISIBLE && view.getAlpha() != 0){
            Rect localRect = new Rect();
            view.getLocalVisibleRect(localRect);
            // Only views whose visible part begins at their own top edge are kept, so views
            // clipped from above are left out.
            if(localRect.top == 0){
                Rect globalRect = new Rect();
                view.getGlobalVisibleRect(globalRect);
                // Example: a global top of 400 with a content top of 200 gives a recorded top of
                // 200.
                globalRect.offset(0, -mContentTop);
                if(globalRect.width() != 0 && globalRect.height() != 0){
                    viewRect = globalRect;
                }
            }
        }
        return viewRect;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        Iterator<ViewInfo> it = mRectList.iterator();
        while (it.hasNext()){
            ViewInfo viewInfo = it.next();
            final Rect rect = viewInfo.rect;
            // The label's baseline sits on the box bottom. Its filled band has the text bounds'
            // width and height and is anchored at the box's bottom-left corner.
            float textNamePosY = rect.bottom;
            canvas.drawText(viewInfo.spmId, rect.left, textNamePosY, mTextPaint);
            mTextPaint.getTextBounds(viewInfo.spmId, 0, viewInfo.spmId.length(), mTextRect);
            RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);
            canvas.drawRoundRect(rectF, 2, 2, mPaint);
            canvas.drawRect(rect.left, rect.bottom - mTextRect.height(), mTextRect.width() + rect.left, rect.bottom, mBackGroundPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        boolean consumed = false;
        float x = event.getX();
        float y = event.getY();
        final int action = event.getAction();

        // Once a listener is set every event is consumed, so the view keeps receiving the rest of
        // the gesture.
        if(mClickable || mLongClickable){
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    mHasPerformedLongPress = false;

                    // A secondary mouse-button press stops here, without pressing the view or
                    // scheduling a long press.
                    if(performButtonActionOnTouchDown(event)){
                        break;
                    }

                    setPressed(true);
                    super.setPressed(true);
                    // Remembers the down point and schedules the long-press check after the system
                    // long-press timeout.
                    checkForLongClick(x, y, 0);
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    // The pressed bits are read from this view's own flag field, which setPressed
                    // maintains.
                    final boolean prePressed = (mPrivateFlags & PFLAG_PREPRESSED) != 0;
                    if((mPrivateFlags & PFLAG_PRESSED) != 0 || prePressed){
                        boolean focusTaken = false;
                        if(isFocusable() && isFocusableInTouchMode() && !isFocused()){
                            focusTaken = requestFocus();
                        }

                        if(prePressed){
                            setPressed(true);
                            super.setPressed(true);
                        }

                        // A long press that has already fired suppresses the click, so one gesture
                        // yields a click or a long click, not both.
                        if(!mHasPerformedLongPress && !mIgnoreNextUpEvent){
                            removeLongPressCallback();

                            if(!focusTaken){
                                if(mPerformClick == null){
                                    mPerformClick = new PerformClick();
                                }
                                // Posting runs the framework click after this event; if posting
                                // fails, it runs at once.
                                if(!post(mPerformClick)){
                                    performClick();
                                }

                                // The label is looked up at the lift point, whereas a long press
                                // uses the down point.
                                performFrameClick(x, y);
                            }
                        }

                        if(mUnsetPressedState == null){
                            mUnsetPressedState = new UnsetPressedState();
                        }

                        // Pressed state is cleared after the pressed-state duration when
                        // prepressed, otherwise on the next message, or at once if posting fails.
                        if(prePressed){
                            postDelayed(mUnsetPressedState, ViewConfiguration.getPressedStateDuration());
                        }else if(!post(mUnsetPressedState)){
                            mUnsetPressedState.run();
                        }
                    }
                    mIgnoreNextUpEvent = false;
                    break;

                // Cancel clears the press and the pending long press, so nothing fires after the
                // gesture is taken away.
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    super.setPressed(false);
                    removeLongPressCallback();
                    mHasPerformedLongPress = false;
                    mIgnoreNextUpEvent = false;
                    break;
            }
            consumed = true;
        }
        return consumed;
    }

    protected boolean performButtonActionOnTouchDown(MotionEvent event){
        if((event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) && (event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0){
            mPrivateFlags |= PFLAG_CANCEL_NEXT_UP_EVENT;
            return true;
        }
        return false;
    }

    private final class CheckForLongPress implements Runnable{
        private float mX;
        private float mY;

        public void setPosition(float x, float y){
            mX = x;
            mY = y;
        }

        @Override
        public void run() {
            // Fires only while the view is still pressed. An up or cancel before the timeout
            // removes this runnable or clears the pressed flag.
            if(isPressed()){
                performLongClick();
                mHasPerformedLongPress = true;
                if(mOnLongClickListener != null){
                    // This can be null when the down point hit no recorded box, and the listener
                    // then receives null.
                    String clickSpm = getClickPosition(mX, mY);
                    mOnLongClickListener.onLongClick(clickSpm);
                }
            }
        }
    }

    private static final int PFLAG_CANCEL_NEXT_UP_EVENT = 0x04000000;
    private static final int PFLAG_PRESSED = 0x00004000;
    private static final int PFLAG_PREPRESSED = 0x02000000;

    /**
     * Press state lives here; setPressed writes the pressed bit and isPressed reads it.
     */
    private int mPrivateFlags;
    private boolean mIgnoreNextUpEvent;
    private boolean mHasPerformedLongPress;
    private CheckForLongPress mPendingCheckForLongPress;
    private PerformClick mPerformClick;
    private UnsetPressedState mUnsetPressedState;

    /**
     * One runnable is reused across gestures. delayOffset shortens the wait, and the only caller
     * passes 0.
     */
    private void checkForLongClick(float x, float y, int delayOffset){
        if(mPendingCheckForLongPress == null){
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        mPendingCheckForLongPress.setPosition(x, y);
        postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout() - delayOffset);
    }

    private void removeLongPressCallback(){
        if(mPendingCheckForLongPress != null){
            removeCallbacks(mPendingCheckForLongPress);
        }
    }

    private final class PerformClick implements Runnable{
        @Override
        public void run() {
            performClick();
        }
    }

    @Override
    public void setPressed(boolean pressed){
        // The drawable state is refreshed only when the pressed bit actually changes.
        final boolean needsRefresh = pressed != ((mPrivateFlags & PFLAG_PRESSED) == PFLAG_PRESSED);

        if(pressed){
            mPrivateFlags |= PFLAG_PRESSED;
        }else{
            mPrivateFlags &= ~PFLAG_PRESSED;
        }

        if(needsRefresh){
            refreshDrawableState();
        }

        dispatchSetPressed(pressed);
    }

    private final class UnsetPressedState implements Runnable{
        @Override
        public void run() {
            setPressed(false);
        }
    }

    @Override
    @ViewDebug.ExportedProperty
    public boolean isPressed(){
        return (mPrivateFlags & PFLAG_PRESSED) == PFLAG_PRESSED;
    }

    private boolean performFrameClick(float x, float y){
        if(mFrameViewOnclickListener == null){
            return false;
        }

        String clickSpm = null;
        // Only a hit on a recorded box reaches the listener, but the method returns true whenever
        // a listener exists, even on a miss.
        if(!TextUtils.isEmpty(getClickPosition(x, y))){
            clickSpm = getClickPosition(x, y);
            mFrameViewOnclickListener.onClick(clickSpm);
        }
        return true;
    }

    /**
     * Bounds are strict, so a point exactly on an edge is not a hit. The first matching box wins,
     * which for nested targets is the innermost, since children were stored first.
     */
    private String getClickPosition(float x, float y){
        Iterator<ViewInfo> it = mRectList.iterator();
        while(it.hasNext()){
            ViewInfo viewInfo = it.next();
            Rect rect = viewInfo.rect;
            if(x > rect.left && x < rect.right && y > rect.top && y < rect.bottom){
                return viewInfo.spmId;
            }
        }
        return null;
    }

    /**
     * Clears the recorded boxes, cancels any pending long press and removes the view from its
     * parent. Any exception raised along the way is swallowed.
     */
    public void unDetachFromWindow(){
        try{
            if(mRectList != null){
                mRectList.clear();
                mRectList = null;
            }
            removeLongPressCallback();
            ViewGroup parent = (ViewGroup) getParent();
            if(parent != null){
                parent.removeView(this);
            }
        }catch(UnsupportedOperationException ex){

        }catch(Throwable ex){

        }
    }
}
