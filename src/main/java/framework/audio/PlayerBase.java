/*
 * Abstract player base that stores the shared MediaContext and leaves play, pause and resume to
 * subclasses.
 */
package framework.audio;

import com.jalnelix.android.lib.media.mediakit.core.render.MediaContext;

public abstract class PlayerBase {

    MediaContext renderer;

    public PlayerBase(MediaContext renderer) {
        this.renderer = renderer;
    }

    public abstract void play();

    public abstract void pause();

    public abstract void resume();
}
