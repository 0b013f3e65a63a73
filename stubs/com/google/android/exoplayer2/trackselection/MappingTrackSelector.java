// Stand-in for ExoPlayer 2.11's MappingTrackSelector (com.google.android.exoplayer2.trackselection): each renderer gets
// the first track of its kind (audio or video) that no other renderer took.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

public abstract class MappingTrackSelector extends TrackSelector {
    @Override
    public TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray trackGroups,
                                            MediaSource.MediaPeriodId periodId, Timeline timeline) {
        RendererConfiguration[] configurations = new RendererConfiguration[rendererCapabilities.length];
        TrackSelection[] selections = new TrackSelection[rendererCapabilities.length];
        boolean[] taken = new boolean[trackGroups.length];
        for (int r = 0; r < rendererCapabilities.length; r++) {
            boolean audio = rendererCapabilities[r].getTrackType() == C.TRACK_TYPE_AUDIO;
            for (int g = 0; g < trackGroups.length; g++) {
                if (!taken[g] && trackGroups.get(g).length > 0
                        && MimeTypes.isAudio(trackGroups.get(g).getFormat(0).sampleMimeType) == audio) {
                    taken[g] = true;
                    selections[r] = new FixedTrackSelection(trackGroups.get(g), 0);
                    configurations[r] = RendererConfiguration.DEFAULT;
                    break;
                }
            }
        }
        return new TrackSelectorResult(configurations, selections, null);
    }

    @Override
    public void onSelectionActivated(Object info) {
    }
}
