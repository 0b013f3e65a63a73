/*
 * Plays one of two prepared animation directions on a view. The builder collects AnimatorGroup
 * lists for a forward and a reverse run, plus optional listeners, and build() hands them to a new
 * player. Each play call flattens its direction's groups into a fresh AnimatorSet. It then
 * attaches an end callback that clears that direction's running flag, adds the shared listener
 * wrapper, and starts all animators together. The player keeps one current set: a forward run
 * cancels it, while a reverse run is refused as long as it is still running.
 */
package melrelor.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import melrelor.interpolator.AnimatorGroup
import melrelor.interpolator.PopupTransitions

class AnimatorSetPlayer private constructor() {
    /**
     * Replaced by a new AnimatorSet in both play methods before start, so the instance created
     * here is never started; build() only adds the wrapper listener to it.
     */
    private var animatorSet: AnimatorSet = AnimatorSet()
    /**
     * build() assigns the builder's own mutable lists here, not copies, so groups added to the
     * builder afterwards also play.
     */
    private var forwardAnimators: List<AnimatorGroup> = arrayListOf()
    private var reverseAnimators: List<AnimatorGroup> = arrayListOf()

    private var listener: AnimatorListenerWrapper? = null

    /**
     * Each flag turns true when its play call starts a set and false from that set's end callback,
     * which Android also fires when the set is cancelled.
     */
    private var reverseRunning = false

    private var forwardRunning = false

    val isReverseRunning: Boolean
        get() = reverseRunning

    val isForwardRunning: Boolean
        get() = forwardRunning

    fun playForward() {
        if (forwardAnimators.isEmpty()) return
        // Cancelling first matters: cancel on a started set fires its end callbacks, so a
        // still-running forward set clears forwardRunning here, before the next line sets it true
        // again.
        animatorSet.cancel()
        forwardRunning = true
        // One wrapper object is added to every new set, so its reverse property is set before
        // start to match this run's direction.
        listener?.apply {
            reverse = false
        }
        val list = arrayListOf<Animator>()
        for (obj in forwardAnimators) {
            list.addAll(obj.objectAnimators)
        }
        animatorSet = AnimatorSet()
        // Registered before the wrapper, so the flag is already cleared when the wrapper's end
        // callback runs.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                forwardRunning = false
            }
        })
        listener?.let {
            animatorSet.addListener(it)
        }
        animatorSet.playTogether(list)
        animatorSet.start()
    }

    fun playReverse() {
        if (reverseAnimators.isEmpty()) return
        // While the current set runs, in either direction, a reverse request is dropped instead of
        // cancelling it. The cancel below therefore only meets a set that is not running.
        if (animatorSet.isRunning) return
        animatorSet.cancel()
        reverseRunning = true
        listener?.apply {
            reverse = true
        }
        val list = arrayListOf<Animator>()
        for (obj in reverseAnimators) {
            list.addAll(obj.objectAnimators)
        }
        animatorSet = AnimatorSet()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                reverseRunning = false
            }
        })
        listener?.let {
            animatorSet.addListener(it)
        }
        animatorSet.playTogether(list)
        animatorSet.start()
    }

    /**
     * Collects forward and reverse animator groups and listeners, then creates the player with build().
     */
    class AnimatorSetBuilder(private val view: View) {

        private val forwardAnimators: MutableList<AnimatorGroup> = arrayListOf()
        private val reverseAnimators: MutableList<AnimatorGroup> = arrayListOf()

        private var listener: RenderLoop? = null

        private var updateListener: AnimationCallback? = null

        private var result: AnimatorSetPlayer? = null

        /**
         * The forward list gets the disappearing (isAppearing = false) fade-scale groups and the
         * reverse list the appearing ones, both with omitMask set.
         */
        fun addDefaultAnimators(): AnimatorSetBuilder {
            forwardAnimators.addAll(PopupTransitions.createFadeScaleAnimators(omitMask = true, target = view, isAppearing = false))
            reverseAnimators.addAll(PopupTransitions.createFadeScaleAnimators(omitMask = true, target = view, isAppearing = true))
            return this
        }

        fun addForwardAnimators(args: List<AnimatorGroup>?): AnimatorSetBuilder {
            forwardAnimators.addAll(args!!)
            return this
        }

        /**
         * Adds to both lists: disappearing scale-fade groups go to forward and appearing ones to
         * reverse, following the same pattern as the other default helpers.
         */
        fun addDefaultReverseAnimators(): AnimatorSetBuilder {
            forwardAnimators.addAll(PopupTransitions.createScaleFadeAnimators(target = view, isAppearing = false))
            reverseAnimators.addAll((PopupTransitions.createScaleFadeAnimators(target = view, isAppearing = true)))
            return this
        }

        fun addReverseAnimators(args: List<AnimatorGroup>?): AnimatorSetBuilder {
            reverseAnimators.addAll(args!!)
            return this
        }

        fun addForwardAnimator(objectAnimator: AnimatorGroup): AnimatorSetBuilder {
            forwardAnimators.add(objectAnimator)
            return this
        }

        fun addReverseAnimator(objectAnimator: AnimatorGroup): AnimatorSetBuilder {
            reverseAnimators.add(objectAnimator)
            return this
        }

        fun withListener(listener: RenderLoop): AnimatorSetBuilder {
            this.listener = listener
            return this
        }

        fun withUpdateListener(listener: AnimationCallback) : AnimatorSetBuilder {
            this.updateListener = listener
            return this
        }

        fun addAnimators(height: Int): AnimatorSetBuilder {
            forwardAnimators.addAll(PopupTransitions.createFadeSlideYAnimators(omitMask = true, target = view, offset = height, isAppearing = false));
            reverseAnimators.addAll(PopupTransitions.createFadeSlideYAnimators(omitMask = true, target = view, offset = height, isAppearing = true));
            return this;
        }

        fun addAnimatorsBetween(pivotX: Int, pivotY: Int): AnimatorSetBuilder {
            forwardAnimators.addAll(PopupTransitions.createFadeScaleSlideAnimators(omitMask = true, target = view, isAppearing = false, yGravity = pivotY, xGravity = pivotX))
            reverseAnimators.addAll(PopupTransitions.createFadeScaleSlideAnimators(omitMask = true, target = view, isAppearing = true, yGravity = pivotY, xGravity = pivotX))
            return this
        }


        fun build(): AnimatorSetPlayer {
            return AnimatorSetPlayer().apply {
                result = this
                this.forwardAnimators = this@AnimatorSetBuilder.forwardAnimators
                this.reverseAnimators = this@AnimatorSetBuilder.reverseAnimators
                if (this@AnimatorSetBuilder.listener != null) {
                    // The wrapper is built around the player's initial animatorSet; the play
                    // methods later add this same wrapper object to each new set they create.
                    this.listener = this@AnimatorSetBuilder.listener?.let { AnimatorListenerWrapper(animatorSet, it) }?.also {
                        animatorSet.addListener(it)
                    }
                }
                if (updateListener != null) {
                    // forward 与 backward 的 listener 是独立的
                    if (forwardAnimators.isNotEmpty()) {
                        for (group in forwardAnimators) {
                            // The callback reads the builder's updateListener at each update
                            // rather than a copy. Only ObjectAnimator updates are forwarded, as
                            // group key, property name and current animated value.
                            group.addUpdateListener2 { animation ->
                                if (animation is ObjectAnimator && updateListener != null) {
                                    updateListener!!.onEvent(group.key, animation.propertyName, animation.animatedValue)
                                }
                            }
                        }
                    }
                    if (reverseAnimators.isNotEmpty()) {
                        for (group in reverseAnimators) {
                            group.addUpdateListener2 { animation ->
                                if (animation is ObjectAnimator && updateListener != null) {
                                    updateListener!!.onEvent(group.key, animation.propertyName, animation.animatedValue)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
