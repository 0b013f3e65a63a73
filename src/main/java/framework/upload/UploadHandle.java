package framework.upload;

/**
 * A started upload that can be called off.
 */
public interface UploadHandle {
    /**
     * Stops the upload; its callback hears nothing more.
     */
    void cancel();
}
