/*
 * Shows a node only while the timeline is inside the frame range in its own name: 时间线-开始10-结束40
 * covers frames 10 to 40. The constructor saves the node's transform at load time. onActivate
 * restores that transform, and onDeactivate swaps in a zero-scale matrix, which also collapses the
 * node's children. The frame and dispose hooks do nothing.
 */
package melrelor.kw;

import android.text.TextUtils;

import melrelor.gfx.MatrixStack;

class TimelineElement extends BoundNode {

    static class TimelineElementFactory extends BoundNodeFactory<TimelineElement> {
        @Override
        TimelineElement create(String name, int entity) {
            return parse(name, entity);
        }

        public TimelineElementFactory(ModelAsset host) {
            super(host);
        }

        TimelineElement parse(String name, int entity) {
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            if (!name.startsWith("时间线-")) {
                return null;
            }

            String[] attribs = name.split("-");
            if (attribs.length < 3) {
                return null;
            }

            String startFrame = attribs[1];
            String endFrame = attribs[2];

            int start;
            int end;
            try {
                start = Integer.parseInt(startFrame.replace("开始", ""));
                // An end field not starting with 结束 makes the range open-ended. A non-numeric
                // start or end rejects the node entirely.
                end = endFrame.startsWith("结束") ? Integer.parseInt(endFrame.replace("结束", "")) : Integer.MAX_VALUE;
            } catch (NumberFormatException e) {
                return null;
            }

            TimelineElement element = new TimelineElement(host, name, entity);
            element.setStartFrame(start);
            element.setEndFrame(end);

            return element;
        }
    }

    // Zero scale hides the node outside its frame range
    private static final float[] hiddenTransform = new MatrixStack().scaleUniform(0.f).getMatrix();
    private final MatrixStack transform = new MatrixStack();

    public TimelineElement(ModelAsset host, String name, int entity) {
        super(host, name, entity);
        // Captured once. Any later change other code makes to this node's transform is overwritten
        // by the next onActivate.
        transformManager.getTransform(transformInstance, transform.getMatrix());
    }

    @Override
    void onActivate(int relativeFrame) {
        transformManager.setTransform(transformInstance, transform.getMatrix());
    }

    @Override
    void onDeactivate() {
        transformManager.setTransform(transformInstance, hiddenTransform);
    }

    @Override
    void onFrame(int relativeFrame) {

    }

    @Override
    void onDispose() {

    }
}
