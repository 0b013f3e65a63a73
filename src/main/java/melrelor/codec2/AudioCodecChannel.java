/*
 * Audio marker for MediaCodecChannel; it declares no members of its own.
 */
package melrelor.codec2;

public interface AudioCodecChannel extends MediaCodecChannel{

}
