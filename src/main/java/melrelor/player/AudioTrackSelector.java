/*
 * Pairs audio track groups with audio renderers in order: the first audio group goes to the first
 * audio renderer, the second to the second, and so on. Renderers that are not audio get a null
 * configuration and a null selection, so the player disables them. Audio groups beyond the number
 * of audio renderers are dropped, and audio renderers left without a group get no selection.
 * updateTrackGroups stores a new group array and invalidates the selection only when the array
 * differs from the last one.
 */
package melrelor.player;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Assigns each audio track group to its own audio renderer.
 */
@SuppressWarnings("StatementWithEmptyBody")
public class AudioTrackSelector extends TrackSelector {
    /**
     * Stores the groups from updateTrackGroups only; selectTracks works from its own trackGroups
     * argument.
     */
    private AtomicReference<TrackGroupArray> trackGroups = new AtomicReference<>();

    public void updateTrackGroups(TrackGroupArray trackGroups) {
        Assertions.checkNotNull(trackGroups);
        // getAndSet returns the previous value. The first call compares against null and therefore
        // always invalidates.
        if (!trackGroups.equals(this.trackGroups.getAndSet(trackGroups))) {
            invalidate();
        }
    }

    @Override
    public TrackSelectorResult selectTracks(
            RendererCapabilities[] rendererCapabilities,
            TrackGroupArray trackGroups,
            MediaSource.MediaPeriodId periodId,
            Timeline timeline) {
        // A FIFO queue keeps the pairing in renderer order. For example, renderers [video, audio,
        // audio] give the queue [1, 2].
        Queue<Integer> audioRenderers = new ArrayDeque<>();

        RendererConfiguration[] rendererConfigurations =
                new RendererConfiguration[rendererCapabilities.length];
        TrackSelection[] trackSelections = new TrackSelection[rendererCapabilities.length];
        for (int i = 0; i < rendererCapabilities.length; i++) {
            if(rendererCapabilities[i].getTrackType() == C.TRACK_TYPE_AUDIO) {
                audioRenderers.add(i);
                // A null configuration marks a renderer as disabled, so only the audio renderers
                // found here can play anything.
                rendererConfigurations[i] = RendererConfiguration.DEFAULT;
            }
        }
        for (int i = 0; i < trackGroups.length; i++) {
            // Decides whether a group is audio from the sample MIME type of its first format only.
            if(MimeTypes.isAudio(trackGroups.get(i).getFormat(0).sampleMimeType)) {
                // poll returns null once every audio renderer is taken. With the queue [1, 2] and
                // audio groups A, B and C, renderer 1 gets A, renderer 2 gets B, and C is skipped.
                Integer index = audioRenderers.poll();
                if (index != null) {
                    // Always selects track 0 of the group, with no adaptation.
                    trackSelections[index] = new FixedTrackSelection(trackGroups.get(i), 0);
                }
            }
        }
        // The info object is passed back to onSelectionActivated, which ignores it.
        return new TrackSelectorResult(rendererConfigurations, trackSelections, new Object());
    }

    @Override
    public void onSelectionActivated(Object info) {
        // Do nothing.
    }
}
