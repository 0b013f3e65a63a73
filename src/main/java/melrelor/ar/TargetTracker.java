/*
 * Extends ArController with calls that load named targets from an absolute path or an asset path,
 * plus a listener receiving target names.
 */
package melrelor.ar;

public interface TargetTracker extends ArController {
    void loadAbsoluteTarget(String absolutePath, String targetName);

    void loadAssetTarget(String relativeAssetPath, String targetName);

    void setTargetListener(TargetListener listener);

    interface TargetListener {
        void onTargetChanged(String targetName);
    }
}
