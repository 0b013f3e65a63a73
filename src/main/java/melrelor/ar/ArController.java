package melrelor.ar;

import com.jalnelix.android.wdb.ar.sence.FrameData;

import cn.easyar.DelayedCallbackScheduler;

/**
 * A camera and tracking backend of ArCameraManager: set up, started, stopped and released in that
 * order, and asked for each frame's camera image, projection and pose.
 */
public interface ArController {

    boolean isAvailable();

    void configure();

    void start();

    void stop();

    void release();

    boolean isConfigured();

    boolean isStarted();

    boolean isStopped();

    boolean isReleased();

    /**
     * Fills frameData with the newest frame for a view of the given size; false when there is none.
     */
    boolean processFrame(int width, int height, FrameData frameData);

    DelayedCallbackScheduler getScheduler();
}
