package melrelor.media2;

/**
 * Audio view of a media file: the audio track's format as read from the file.
 */
public interface AudioInfo extends SourceItem {

    boolean hasAudio();

    String getAudioMimeType();

    int getAudioDurationMs();

    int getAudioBitrate();

    int getSampleRate();

    int getBitsPerSample();

    int getSamplesPerFrame();

    int getFrameDurationMs();

    int getChannelCount();

    int getAudioTrackIndex();

    int getAacProfile();

    int getPcmEncoding();

    byte[] getAudioCsd0();

    byte[] getAudioCsd1();
}
