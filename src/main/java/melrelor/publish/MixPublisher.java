/*
 * Publisher told by its uploaders when one fails, so it can stop the rest.
 */
package melrelor.publish;

public interface MixPublisher extends AssetPublisher {
    void onFailure();
}
