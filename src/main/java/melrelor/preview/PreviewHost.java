package melrelor.preview;

/**
 * The big preview page: closes with the shrink animation that starts from the given point.
 */
public interface PreviewHost {
    void finishActivityWithAnim(float left, float top);
}
