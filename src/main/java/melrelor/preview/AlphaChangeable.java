package melrelor.preview;

/**
 * A preview page whose backdrop fades while it is dragged away.
 */
public interface AlphaChangeable {
    void setPreviewAlpha(float alpha);
}
