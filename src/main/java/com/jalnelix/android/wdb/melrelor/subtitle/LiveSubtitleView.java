/*
 * Shows a live subtitle of at most two lines using three single-line slots stacked at zero, one
 * and two line heights. topView, middleView and bottomView rotate over the three slots. renderText
 * and appendText write text in place, applyCommand dispatches hide, direct and scroll commands,
 * and scrollUp slides the stack up one line before rotateSlots reassigns the roles.
 * visibleLineCount sends calls made while nothing is shown to renderText, and scrollAnimator with
 * scrollVersion lets a newer command cancel or outdate a running scroll.
 */
package com.jalnelix.android.wdb.melrelor.subtitle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;

public class LiveSubtitleView extends FrameLayout {

    private static final float TEXT_SIZE = 15f;
    // 阴影模糊半径（dp）
    private static final float SHADOW_RADIUS = 5f;
    // 阴影 x/y 偏移量（无偏移）
    private static final float SHADOW_OFFSET =0f;
    //阴影颜色：黑色 alpha 70%
    private static final int SHADOW_COLOR = Color.argb( Math.round(255f * 0.70f), 0, 0, 0 );
    // 纵向滚动动画时长
    private static final long SCROLL_DURATION_MS = 200;
    // 槽位默认宽度（dp）
    private static final float DEFAULT_WIDTH = 255f;

    // 用于测量最大字宽的标点符号
    private static final String[] PUNCTUATION = { "，", "。", "？", "！", "；", "：",
            ",", ".", "?", "!", ";", ":", "…" };

    // ---- 三个文字槽位 ----
    private final TextView firstSlot;
    private final TextView secondSlot;
    private final TextView thirdSlot;
    /**
     * After construction only rotateSlots permutes these, always over the three distinct slots.
     */
    private TextView topView;     // 当前顶部行
    private TextView middleView;  // 当前第二行
    private TextView bottomView;  // 滚动时入场的新行

    /**
     * Set to 1 or 2 by rendering and to 2 after every rotation; it is 0 only initially and after
     * clearSlots.
     */
    private int visibleLineCount = 0;  // 0/1/2 — 当前屏上可见行数
    /**
     * Read once in ensureSlotsPositioned and 0 until then, so each rendering entry point positions
     * the slots first.
     */
    private float lineHeight;

    // 调试统计行（仅 debug 包创建）
    private TextView debugView;

    private boolean slotsPositioned = false;

    // 纵向滚动动画句柄（非 null 表示正在滚动）
    private ValueAnimator scrollAnimator;
    // 当前动画对应的命令 version，onAnimationEnd 校验防老动画回调
    private long scrollVersion = -1L;

    public LiveSubtitleView(Context context) {
        this(context, null);
    }

    public LiveSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        firstSlot = createSlotView(context);
        secondSlot = createSlotView(context);
        thirdSlot = createSlotView(context);
        addView(firstSlot);
        addView(secondSlot);
        addView(thirdSlot);

        topView = firstSlot;
        middleView = secondSlot;
        bottomView = thirdSlot;

        // Created only when BPluginDebugUtil.isDebug() is true; every use of debugView checks for
        // null.
        if (BPluginDebugUtil.isDebug()) {
            debugView = createDebugView(context);
            addView(debugView);
        }

        setClipChildren(false);
        setVisibility(GONE);
    }

    private TextView createDebugView(Context context) {
        float d = getResources().getDisplayMetrics().density;
        TextView tv = new TextView(context);
        tv.setTextColor(0xFFFF4444);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        tv.setGravity(Gravity.LEFT | Gravity.TOP);
        tv.setSingleLine(true);
        tv.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(
                (int) (DEFAULT_WIDTH * d),
                LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        return tv;
    }

    /** 更新 debug 统计行（debugView 为 null 时不做任何事）。 */
    public void showDebugStats(int received, int lost, int extended, int rewritten, int duplicated, int outOfOrder) {
        if (debugView == null) return;
        String text = "接收 " + received
                + " · 扩展 " + extended
                + " · 改写 " + rewritten
                + " · 重复 " + duplicated
                + " · 丢失 " + lost
                + " · 乱序 " + outOfOrder;
        debugView.setText(text);
        debugView.setVisibility(VISIBLE);
        // 确保容器可见，避免 debug View 被 container GONE 挡住
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        ensureSlotsPositioned();
    }

    private TextView createSlotView(Context context) {
        float d = getResources().getDisplayMetrics().density;
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TEXT_SIZE);
        tv.getPaint().setFakeBoldText(true);
        // Adds the gap between 21sp and the font's metric height as extra spacing, so
        // getLineHeight later gives 21sp: a 63px target over a 53px font height adds 10px.
        float targetLineHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 21f, getResources().getDisplayMetrics());
        float extraLineSpacing = targetLineHeight - tv.getPaint().getFontMetricsInt(null);
        tv.setLineSpacing(extraLineSpacing, 1f);
        // At density 3 the 5dp radius becomes 15px; zero offset centres the shadow on the glyphs.
        tv.setShadowLayer(SHADOW_RADIUS * d, SHADOW_OFFSET * d , SHADOW_OFFSET * d, SHADOW_COLOR );
        tv.setSingleLine(true);
        tv.setEllipsize(null);

        tv.setGravity(Gravity.LEFT | Gravity.TOP);
        // 255dp, which is 765px at density 3, is the starting width and cap until layoutSlots
        // replaces both.
        LayoutParams lp = new LayoutParams(
                (int) (DEFAULT_WIDTH * d),
                LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setMaxWidth((int) (DEFAULT_WIDTH * d));
        tv.setVisibility(INVISIBLE);
        return tv;
    }

    /**
     * Any slot's paint would do, since createSlotView gives all three the same size and bold
     * setting.
     */
    public float measureText2( String text) {
        return topView.getPaint().measureText(text);
    }

    /**
     * 按当前文字宽度与最宽标点计算槽位宽度，并统一设置到所有槽位（含 debug 行）。
     */
    public void layoutSlots(float currentTextWidth, int maxlines) {
        // Finds the widest of the PUNCTUATION glyphs in the slot paint; it and the shadow radius
        // in pixels, 15 at density 3, feed LineCalculator.computeLineCount.
        float maxPunctuationWidth = 0f;
        for (String p : PUNCTUATION) {
            float w = measureText2(p);
            if (w > maxPunctuationWidth) {
                maxPunctuationWidth = w;
            }
        }
        float d = getResources().getDisplayMetrics().density;
        float strokeWidth = SHADOW_RADIUS * d; // shadowRadius dp → px
        int lineCount = LineCalculator.computeLineCount(currentTextWidth, maxPunctuationWidth,
                strokeWidth, maxlines);

        // The computed value goes to every slot and the debug row alike, so all rows share one
        // width.
        setSlotWidth(firstSlot, lineCount);
        setSlotWidth(secondSlot, lineCount);
        setSlotWidth(thirdSlot, lineCount);
        if (debugView != null) {
            setSlotWidth(debugView, lineCount);
        }
        requestLayout();
    }

    /**
     * Sets the max width too, because createSlotView capped it at the default width.
     */
    private static void setSlotWidth(TextView target, int width) {
        LayoutParams lp = (LayoutParams) target.getLayoutParams();
        lp.width = width;
        target.setLayoutParams(lp);
        target.setMaxWidth(width);
    }

    /**
     * Body runs once. With lineHeight 63 and density 3, the slots sit at 0, 63 and 126, the debug
     * row's top margin is 126 + 12 = 138 and the minimum height is 138 + 54 = 192; without the
     * debug row the minimum is 126.
     */
    private void ensureSlotsPositioned() {
        if (slotsPositioned) return;
        lineHeight = topView.getLineHeight();
        Log.d("LiveSubtitleView", "ensureSlotsPositioned: lineHeight=" + lineHeight
                + " measuredMaxWidth=" + topView.getPaint().measureText("测试文字宽度"));
        topView.setTranslationY(0);
        middleView.setTranslationY(lineHeight);
        bottomView.setTranslationY(2 * lineHeight);
        int minHeight = (int) (2 * lineHeight);
        if (debugView != null) {
            float d = getResources().getDisplayMetrics().density;
            LayoutParams lp = (LayoutParams) debugView.getLayoutParams();
            lp.topMargin = (int) (2 * lineHeight + 4 * d);
            debugView.setLayoutParams(lp);
            debugView.setTranslationY(0);
            minHeight = lp.topMargin + (int) (18 * d);
        }
        setMinimumHeight(minHeight);
        slotsPositioned = true;
    }

    /**
     * 立即渲染多行文本（无动画）。倒数第二行渲染到 topView，最后一行渲染到 middleView；
     * 只有一行时只用 topView。从任何状态进入都先停掉滚动。
     */
    public void renderText(String text) {
        // Cancelling rotates the slots, so the roles must settle before text goes into topView and
        // middleView.
        stopScroll();
        ensureSlotsPositioned();

        String[] lines = splitLines(text);

        Log.d("LiveSubtitleView", "render: text=[" + String.valueOf(text).replace("\n", "\\n") + "] lines=" + lines.length + " visibleLineCount=" + visibleLineCount);

        if (lines.length == 0) {
            clearSlots();
            if (debugView == null || debugView.getVisibility() != VISIBLE) {
                setVisibility(GONE);
            }
            return;
        }

        setVisibility(VISIBLE);

        if (lines.length == 1) {
            topView.setText(lines[0]);
            topView.setVisibility(VISIBLE);
            topView.setTranslationY(0);
            topView.setAlpha(1f);
            middleView.setVisibility(INVISIBLE);
            bottomView.setVisibility(INVISIBLE);
            visibleLineCount = 1;
        } else {
            // Only the last two lines are kept: "a\nb\nc" puts b on top and c in the middle, and
            // "a\n" puts a on top over an empty line.
            topView.setText(lines[lines.length - 2]);
            topView.setVisibility(VISIBLE);
            topView.setTranslationY(0);
            topView.setAlpha(1f);
            middleView.setText(lines[lines.length - 1]);
            middleView.setVisibility(VISIBLE);
            middleView.setTranslationY(lineHeight);
            middleView.setAlpha(1f);
            bottomView.setVisibility(INVISIBLE);
            visibleLineCount = 2;
        }
    }

    /**
     * 用文本的最后一行就地更新当前末行：滚动中写入 bottomView，两行可见时写入 middleView，
     * 否则写入 topView。空闲（visibleLineCount == 0）时改走 renderText。
     */
    public void appendText(String text) {
        // Unlike renderText, this leaves a running scroll alone, so the incoming line can still be
        // updated.
        ensureSlotsPositioned();

        String[] lines = splitLines(text);
        Log.d("LiveSubtitleView", "appendText: text=[" + String.valueOf(text).replace("\n","\\n") + "] lines=" + lines.length
                +" visibleLineCount="+visibleLineCount+" top=[" + topView.getText() + "] bottom=["
                +middleView.getText()+"]");
        if (lines.length == 0) {
            clearSlots();
            if (debugView == null || debugView.getVisibility() != VISIBLE) {
                setVisibility(GONE);
            }
            return;
        }

        setVisibility(VISIBLE);

        if (visibleLineCount == 0) {
            renderText(text);
            return;
        }

        // Only the last line is used; during a scroll it goes to bottomView, the line sliding in.
        String targetTextLast = lines[lines.length - 1];
        if (scrollAnimator != null) {
            bottomView.setText(targetTextLast);
        } else {
            if (visibleLineCount >= 2) {
                middleView.setText(targetTextLast);
            } else {
                topView.setText(targetTextLast);
                visibleLineCount = 1;
            }
        }
    }

    /**
     * 执行滚动/直出指令。
     * HIDE → 清空隐藏 + visibleLineCount=0。DIRECT 直接渲染 text，SCROLL_UP 执行滚动（无行时按 HIDE 处理）。
     */
    public void applyCommand(SubtitleScrollCommand command) {
        if (command == null) {
            return;
        }
        ensureSlotsPositioned();
        switch (command.type) {
            // Unlike empty text in renderText, this hides the container even while the debug row
            // is visible.
            case HIDE:
                stopScroll();
                clearSlots();
                setVisibility(GONE);
                break;
            case DIRECT:
                renderText(command.text);
                break;
            case SCROLL_UP:
                // lines is empty only for null text, since a non-null split with limit -1 yields
                // at least one element; for example, "" gives one empty line.
                if (command.lines.length == 0) {
                    // 空数据防御：按 HIDE 处理
                    stopScroll();
                    clearSlots();
                    setVisibility(GONE);
                    return;
                }
                scrollUp(command);
                break;
        }
    }

    /**
     * topView 淡出上移，middleView 上移成新顶，bottomView 从底部淡入成新底，结束后 visibleLineCount=2。
     * onAnimationEnd 时若 scrollVersion 已被新命令替换，则忽略旧动画的回调。
     */
    private void scrollUp(SubtitleScrollCommand command) {
        // Finishing the previous scroll snaps its rotation, so this one starts from settled
        // positions.
        if (scrollAnimator != null) {
            cancelScroll();
        }
        // With nothing visible there is no line to push up, so the text is shown without
        // animation.
        if (visibleLineCount == 0) {
            renderText(command.text);
            return;
        }

        // A newer scrollUp overwrites this; cancelScroll and a finished animation reset it to -1.
        scrollVersion = command.version;

        String bottomTag = command.lines[command.lines.length -1];
        // With two or more lines, the first goes to middleView and the last enters at the bottom,
        // and any lines between are not shown; a one-line command keeps middleView's text.
        if (command.lines.length >= 2 && !TextUtils.equals(middleView.getText(), command.lines[0])) {
            middleView.setText( command.lines[0] );
        }
        middleView.setVisibility(VISIBLE);
        bottomView.setText(bottomTag);
        bottomView.setVisibility(VISIBLE);
        bottomView.setTranslationY(2 * lineHeight);
        bottomView.setAlpha(0f);

        setVisibility(VISIBLE);

        // Finals keep the animator on the three views it started with, since rotateSlots reassigns
        // the role fields.
        final float lineHt = lineHeight;
        final TextView outgoingTop = topView;
        final TextView incomingMiddle = middleView;
        final TextView incomingBottom = bottomView;

        scrollAnimator = ValueAnimator.ofFloat(0f, 1f);
        scrollAnimator.setDuration(SCROLL_DURATION_MS);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        // With lineHeight 63, t = 0.5 puts the outgoing top at -31.5 with alpha 0.5, the middle at
        // 31.5 and the bottom at 94.5 with alpha 0.5; t = 1 ends at -63, 0 and 63.
        scrollAnimator.addUpdateListener(animator -> {
            float t = animator.getAnimatedFraction();
            outgoingTop.setTranslationY(-t * lineHt);
            outgoingTop.setAlpha(1f - t);
            incomingMiddle.setTranslationY((1f - t) * lineHt);
            incomingBottom.setTranslationY((2f - t) * lineHt);
            incomingBottom.setAlpha(t);
        });
        final long version = command.version;
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A stale end must not clear the newer animator or rotate the slots a second time.
                if ( version != scrollVersion ) {
                    return;
                }
                scrollAnimator = null;
                scrollVersion = -1L;
                rotateSlots();
            }
        });
        scrollAnimator.start();
    }

    /**
     * 取消 scroll 动画并把 topView/middleView/bottomView 引用回转到正确位置。
     */
    private void cancelScroll() {
        if (scrollAnimator == null) {
            return;
        }
        // cancel delivers onAnimationEnd, which would otherwise rotate the slots again on top of
        // the rotateSlots call below.
        scrollAnimator.removeAllListeners();
        scrollAnimator.cancel();
        scrollAnimator = null;
        scrollVersion = -1L;
        rotateSlots();
    }

    /**
     * scroll 动画收尾（自然结束或取消都走这里）：
     * 1. 隐藏已移出的 topView
     * 2. middleView 变新顶（translationY 0 / alpha 1），bottomView 变新中间（translationY lineHeight）
     * 3. 旧 topView 回到底部入场位置，成为新的 bottomView
     */
    private void rotateSlots() {
        TextView oldTop = topView;
        TextView oldMiddle = middleView;
        TextView oldBottom = bottomView;

        oldTop.setVisibility(INVISIBLE);
        oldTop.setAlpha(1f);
        oldMiddle.setTranslationY(0);
        oldMiddle.setAlpha(1f);
        oldBottom.setTranslationY(lineHeight);
        oldBottom.setAlpha(1f);

        // Roles cycle: first, second, third become second, third, first.
        topView = oldMiddle;
        middleView = oldBottom;
        bottomView = oldTop;

        // 旧 topView 复位到底部入场位置
        oldTop.setTranslationY(2 * lineHeight);
        visibleLineCount = 2;
    }

    /** 停止滚动动画；未在滚动时不做任何事。 */
    public void stopScroll() {
        if (scrollAnimator == null) {
            return;
        }
        cancelScroll();
    }

    /**
     * Text is kept; setting visibleLineCount to 0 makes the next append or scroll render from
     * scratch.
     */
    private void clearSlots() {
        visibleLineCount = 0;
        topView.setVisibility(INVISIBLE);
        middleView.setVisibility(INVISIBLE);
        bottomView.setVisibility(INVISIBLE);
    }

    /**
     * 按 {@code \n} 拆分为行，保留空行（含末尾空行）；空文本返回空数组。
     */
    private static String[] splitLines(String text) {
        if (TextUtils.isEmpty(text)) {
            return new String[0];
        }
        return text.split("\n", -1);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Settles any running scroll so the animator stops driving slots of a detached view.
        stopScroll();
        super.onDetachedFromWindow();
    }

}
