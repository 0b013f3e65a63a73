// Stand-in for the bubble picker library (vdbubble.lib.vidian.com.vdbubblepick), a renderer not rebuilt here: the picker drawn with plain views, its bubbles kept apart and drawn to the centre by jbox2d.
package vdbubble.lib.vidian.com.vdbubblepick.rendering;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.World;

import java.util.ArrayList;
import java.util.List;

import vdbubble.lib.vidian.com.vdbubblepick.BubbleSelectListener;
import vdbubble.lib.vidian.com.vdbubblepick.adapter.BubbleAdapter;
import vdbubble.lib.vidian.com.vdbubblepick.model.BubbleItem;

/**
 * The world spans x from -1 to 1 across the view's width, y the same scale from the centre. A
 * bubble's radius is its size in hundredths of that span; a selected bubble grows by the resize
 * step. While resumed the world steps 60 times a second and the bubbles' views follow it.
 */
public class BubblePicker extends FrameLayout {

    private static final float STEP = 1f / 60f;

    private final World world = new World(new Vec2(0f, 0f));
    private final List<RenderBubble> bubbles = new ArrayList<>();
    private BubbleSelectListener listener;
    private float bubbleSize = 40;
    private float resizeStep;
    private boolean running;

    private final Runnable stepper = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            step();
            postDelayed(this, 16);
        }
    };

    public BubblePicker(Context context) {
        super(context);
    }

    public BubblePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BubbleAdapter adapter) {
        for (RenderBubble bubble : bubbles) {
            removeView(bubble.view);
            world.destroyBody(bubble.shape.getBody());
        }
        bubbles.clear();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // spread on a spiral around the centre, so the first steps push them into place
            double angle = i * 2.4;
            float distance = 0.2f + 0.6f * i / Math.max(1, count);
            addItem(adapter.getItem(i), new Vec2((float) (Math.cos(angle) * distance), (float) (Math.sin(angle) * distance)));
        }
    }

    public void setBubbleSize(int size) {
        bubbleSize = size;
    }

    public void setResizeStep(float step) {
        resizeStep = step;
    }

    public void setListener(BubbleSelectListener listener) {
        this.listener = listener;
    }

    public void addItem(BubbleItem item, Vec2 position) {
        if (item == null) {
            return;
        }
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(item.isShowTitle() ? item.getTitle() : null);
        view.setTextColor(item.getTextColor());
        if (item.getTextSize() > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTextSize());
        }
        view.setTypeface(item.getTypeface());
        final RenderBubble bubble = new RenderBubble(item, new BubbleShape(world, position, radius(item)), view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(bubble);
            }
        });
        bubbles.add(bubble);
        addView(view);
        applyLook(bubble);
        place(bubble);
    }

    public void onResume() {
        if (!running) {
            running = true;
            post(stepper);
        }
    }

    public void onPause() {
        running = false;
        removeCallbacks(stepper);
    }

    private void toggle(RenderBubble bubble) {
        BubbleItem item = bubble.item;
        // the listener marks the item; the picker only reports the tap
        if (listener != null) {
            if (item.isSelected()) {
                listener.onBubbleDeselected(item);
            } else {
                listener.onBubbleSelected(item, bubble);
            }
        } else {
            item.setSelected(!item.isSelected());
        }
        bubble.shape.setRadius(radius(item));
        applyLook(bubble);
        place(bubble);
    }

    private float radius(BubbleItem item) {
        float radius = bubbleSize / 100f / 2f;
        return item.isSelected() ? radius * (1f + resizeStep * 10f) : radius;
    }

    private void applyLook(RenderBubble bubble) {
        BubbleItem item = bubble.item;
        bubble.view.setBackground(item.isSelected() && item.getSelectedBackground() != null
                ? item.getSelectedBackground() : item.getBackground());
    }

    private void step() {
        for (RenderBubble bubble : bubbles) {
            // each bubble is pulled to the centre; their circles keep them apart
            Vec2 position = bubble.shape.getBody().getPosition();
            bubble.shape.getBody().applyForceToCenter(position.mul(-2f));
        }
        world.step(STEP, 6, 2);
        for (RenderBubble bubble : bubbles) {
            place(bubble);
        }
    }

    private void place(RenderBubble bubble) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0) {
            return;
        }
        float scale = width / 2f;
        int size = Math.round(radius(bubble.item) * 2 * scale);
        LayoutParams params = (LayoutParams) bubble.view.getLayoutParams();
        if (params.width != size) {
            params.width = size;
            params.height = size;
            bubble.view.setLayoutParams(params);
        }
        Vec2 position = bubble.shape.getBody().getPosition();
        bubble.view.setX(width / 2f + position.x * scale - size / 2f);
        bubble.view.setY(height / 2f + position.y * scale - size / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (RenderBubble bubble : bubbles) {
            place(bubble);
        }
    }
}
