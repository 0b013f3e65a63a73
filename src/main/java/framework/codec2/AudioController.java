/*
 * Marker type for audio codec wrappers; it adds nothing to CodecController.
 */
package framework.codec2;

public interface AudioController extends CodecController {
}
