/*
 * Upload contract plus a hook that ends a whole mixed publish.
 */
package framework.publish;

public interface PublishCallback extends MediaUploader {

    void onPublishFinished();
}
