/*
 * Plays one glTF animation of a model by frame number. Each frame is turned into seconds at the
 * model's frame rate, the animation is applied, and the bone matrices are updated. ClipFactory
 * builds clips from animation names that carry a start frame, an end frame and a loop flag. The
 * activate, deactivate and dispose hooks do nothing here.
 */
package melrelor.kw;

import android.text.TextUtils;

import com.google.android.filament.gltfio.Animator;

class AnimationClip extends SceneElement {

    Animator animator;
    int animationIndex;
    int frameRate;
    boolean loopPlayback = true;
    int durationFrames;

    public AnimationClip(ModelAsset host, String name, int animationIndex) {
        super(host, name);
        this.frameRate = host.getFrameRate();
        this.animationIndex = animationIndex;
        this.animator = this.asset.getInstance().getAnimator();
        // Truncated to whole frames, e.g. a 2.5 s animation at 30 fps gives 75.
        this.durationFrames = (int) (this.frameRate * animator.getAnimationDuration(animationIndex));
    }

    @Override
    void onActivate(int frameNumber) {

    }

    @Override
    void onFrame(int frameNumber) {
        // Without looping, frames at or past the duration return early, so the last applied pose
        // stays.
        if (!loopPlayback) {
            if (frameNumber >= durationFrames) {
                return;
            }
        }
        // Wraps the frame into the clip length: frame 80 of a 75-frame clip at 30 fps plays 5 / 30
        // ≈ 0.167 s. A zero duration always applies time 0 and avoids a modulo by zero.
        float seconds = (durationFrames > 0 ? frameNumber % durationFrames : 0) * 1f / frameRate;
        animator.applyAnimation(animationIndex, seconds);
        animator.updateBoneMatrices();
    }

    @Override
    void onDeactivate() {
    }

    @Override
    void onDispose() {
    }

    static class ClipFactory extends SceneElementFactory {

        // Animation names are split on '-': the second part holds the start frame,
        // the third the end frame and an optional fourth part turns looping off.
        AnimationClip parseClip(String name, int animationIndex) {
            // A null or empty name still yields a clip, under a fixed placeholder name.
            if (TextUtils.isEmpty(name)) {
                return new AnimationClip(host, "未命名", animationIndex);
            }
            String[] parts = name.split("-");
            // With fewer than three parts, the clip is built with no start or end frame set.
            if (parts.length < 3) {
                return new AnimationClip(host, name, animationIndex);
            }
            String startStr = parts[1];
            String endStr = parts[2];

            AnimationClip elem = new AnimationClip(host, name, animationIndex);
            // The start prefix is stripped before parsing; a part that is not numeric throws
            // NumberFormatException out of parseClip.
            elem.setStartFrame(Integer.parseInt(startStr.replace("开始", "")));
            // An end part without the end prefix means no end, given as Integer.MAX_VALUE.
            int parsedEnd = endStr.startsWith("结束") ? Integer.parseInt(endStr.replace("结束", "")) : Integer.MAX_VALUE;
            elem.setEndFrame(parsedEnd);

            if (parts.length >= 4) {
                // Only the exact no-loop marker turns looping off; any other fourth part keeps it
                // on.
                if (parts[3].equals("不循环")) {
                    elem.loopPlayback = false;
                } else {
                    elem.loopPlayback = true;
                }
            }
            return elem;
        }

        public ClipFactory(ModelAsset host) {
            super(host);
        }

        @Override
        SceneElement create(String name, int entity) {
            // The entity argument is used as the animation index.
            return parseClip(name, entity);
        }
    }
}
