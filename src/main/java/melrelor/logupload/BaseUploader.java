/*
 * An abstract base that adds nothing to Uploader; subclasses implement upload.
 */
package melrelor.logupload;

public abstract class BaseUploader<T> implements Uploader<T> {}
