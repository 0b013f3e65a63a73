/*
 * Runs an AR camera session on top of the EasyAR Engine. start() initializes the engine at most
 * once per process, opens one of three ArController backends chosen by cameraType, then starts
 * preview. Target-loading and listener calls made before the camera opens are queued as Runnables
 * and replayed, in order, once the image-target backend is configured. Frame updates flow through
 * updateDisplaySize into one shared FrameData. Any error or pause sets a sticky flag and releases
 * the backend; errors also notify the CameraCallBack on the main thread, and later start and
 * option calls do nothing.
 */
package melrelor.ar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.easyar.DelayedCallbackScheduler;
import cn.easyar.Engine;

import com.jalnelix.android.wdb.ar.sence.CameraCallBack;
import com.jalnelix.android.wdb.ar.sence.FrameData;

import java.util.ArrayList;
import java.util.List;

public class ArCameraManager {
    /**
     * openCamera maps 1 to ArCameraController, 2 to ImageTargetTracker and 3 to MotionTracker. Any
     * other value leaves backend null, so opening fails with CameraUnavailableException.
     */
    public static final int CAMERA_TYPE_1 = 1;
    public static final int CAMERA_TYPE_2 = 2;
    public static final int CAMERA_TYPE_3 = 3;

    /**
     * Bound to the main looper, so error callbacks reach the UI thread whichever thread hit the
     * failure.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Optional license key. When null or empty, initEngine falls back to a built-in key picked by
     * the host package name.
     */
    private String key;
    private CameraCallBack callBack;
    /**
     * errored and paused are never reset here. Once either is true, isFailed stays true and the
     * manager cannot be reopened.
     */
    private boolean errored;
    private boolean paused;
    private boolean cameraOpened;
    private boolean previewing;
    /**
     * Filled in place by backend.processFrame and handed out by getRenderer. It is never
     * reassigned, so callers may keep the reference.
     */
    private FrameData renderer = new FrameData();
    /**
     * Null until openCamera runs. After pause or an error it still points at the released
     * controller.
     */
    private ArController backend;
    private Activity activity;
    private int cameraType = CAMERA_TYPE_1;
    // Tasks queued until the camera backend has been opened
    private List<Runnable> pendingTasks = new ArrayList<>();
    public ArCameraManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void setCameraCallBack(CameraCallBack callBack) {
        this.callBack = callBack;
    }

    public synchronized void setKey(String key) {
        this.key = key;
    }

    /**
     * Succeeds at most once, since a later call returns on cameraOpened. Any exception from engine
     * init or camera open goes to reportError, which sets errored so later calls skip straight
     * past.
     */
    private synchronized void initIfNeeded() {
        if (cameraOpened || isFailed()) {
            return;
        }
        try {
            initEngine();
            openCamera();
        } catch (Exception e) {
            reportError(e);
        }
    }

    private static final String licenseKeyArApp = "DFlZXQhKQUEQLA2SHeVM+g9rtTCuhjs5m5BxJjxrb3YIe2lrPHZ+JnM6YW0nf2ViM2lgRC51a20lNmlrJDomJiR5eRXnkpPaOOXjZwGpGpGrdPxmK4mnn1miCC4gtg6wESOsMR6wUC3VCTCtB4a7sQn2buxoXyTvAtsctNo0T3JlHmkgg3atDE6+CEAjuzu+Yiu4lJe0FEQ3HfOgPLiuPnW2ZNgxyA7jJVooCcZ6yOHuf80cFRGzGvqZpMGbd9ZiKoacUaz6WTwrOalqGg3fAqr2PIPnbI0nDeRvZHcmx9w9bCWUZNtaae1pMFNvSIr0LEO2VDfGiQ2hf28KH1fwkzH5wGSlYmtyW3rtIeldsOBdj42GK7zwqvZ6pWSkOvjqB2doAbqxc6V7yKn2BWjtWUEIh8KcIVr8RTK8IXmAFJKtq4LON4ezteA6yHJbRisxG6eaZm34JJkdK1llBLEweRB5fdMaAvmkO1eqKmwUPlK5vBbxNAAvNlC1NBKvdYN5LMqhfClBdnVftRu+W02fiUF8P3uTi9rvEAmqDpc4qDK9ZCWrX64kAQB2F1Q3OfFnh9qxcCjixv2qmhThN4o6unI7KXSwxjCfGHr7LoY6LDQtzpDhQ2k3BsBHHOxyvFxvJ5O+cWkDNrD6tDnzL2u0pLv9QZ3wzOSqI4ytCBmFQbSvv14dIS80FlGXHSubqgtuO3UvRZ55CdWlv6SlL40bGWfte0b1hKNSNKt/SUh1uZzetbKcFCnjInV6rUSjo31dF24guaa1W2flIhYrDa0bktu1ZMDnkHudCQzeIgHsTGMoSNs6THS1LScXp1QvdBnaGQtlLlFsYBVbHOn4HJQ9BRiBscI5o90MEMs+aSo8S7Y6QoXoEi5qmhs1F8f9yOSdUIdyEmEeJLVqPJk4ESX7YGkva7v8yTo3JOykXJFFp8OsQHo7BNJ7KMwdL8LnxhvtQuGrQ4aGWvIgQQhzC55drEN3QTUpvUphm3T/zRJ4EB67PCPcNHFoQr23GxczVJL/t1u/nu51u19uire+ObfeUGF9eWX2lEwnIEbjDsC3hJjllY9iHMysWhT0PXIwrE6oVisac6xdTNRgn2mgGVQvqZX6l3eslkc+Hpi2XHbjfskFhBbyQQr6LVzyF4zpQoOkKu8wxrr9SOwwoU6RMFivEdrdko8bafhxf6fmgkv1OPQth2X4UQCwA1r0MWwdqjolC6ukceq6isJ3uOrmJNCnTvY8yZZyt76kFo86Foc7f4T8nDgzTZYrEdO9rRVur92qWbzodug1HSIkzWMuSNFvdGt8AWldjdtqK4PbyLH5QFL4cGuvWEUgPpQ6vQYxa44iFS1jciwWseX3dTkwINp0IuX5hOXga50kJmxXXZd0pK7zph4mLEJaQQAuM5BcHFXxBKq+DNTiJB4xcUCrEDbcynK7nTCaNiBuZPD6FHEBa67sRdAKqfZ/IkBjOgnyxYcn7vp6gxnE5Ng+tSUW6lLtKVkg3trjmZRX+zoxR/Uy0VHu+MEvsRyifFNh1JRAtpmvGTk+63N5PwPoUgkjQOmCKchYFsnRcHAff0qobQQflHGlYoPDzkx+URT1GrKLc80AECt/A4ZUKyOWJCPAFYdIC+o3eBNL2X6eIodOpP4pW6ZGBAlSQ6tv5YvJQ5CAw9lUctpljdWTaejAbCbnrMhjLpOHAmlaILmg+q1rh7b4Pb0lE+62B43y8Tm7PFt+f6FzU/sX0Ju4JlsBYv+N21q+cbvSnxaQI5RbI6lceMbWSMAi1bPusnFY3ayToefWKfK=";
    private static final String licenseKeyBuyerApp = "tXitE7FrtQ+pDYeauoFG17FmTpj/Ck0n+saFaIVKmzixWp0lhVeKaMobiSueXocjnl6WL8h5z3zDF50lnRvSaJ1YjT6VS7UdbFNbkKtX4rirTZ5pdfwtMaNBnZSVX0vwpCHmP7EK2FVdDDXjracIU5JQoeuQH1Zqb1vYC6VFsp3SO9Kl6rrTF4XkgUtcArhptimRL48vrQ1FV7MszTfqjA1T8XnhMWulzSolhRqkuW+nZlysvZEgIACqvSjVJupsvfoFgXFuoMkMU67qh3vwLGEzdP0zCByfa7emBjKVqmIWYSSDnIpTVANKlI2EMtk5qLsDC061yFHXYsujqerkNYsAbStrT13whvjaWQCKnVzALprgtujxOQgJhBhoT49ryftfSXGMzdjWQC58hR0CK0w1jgoPHnb9pKnRC805sN7NApFlsosxICsDrDfoO94xywmkCCOgvPzFga4zwSEdSt4MbokcB90kzpupTHF0ag2JBE3cyHvVcTeysX+qUngwncolO6TypRtMB1YxuMIlC3uSuufTrPovxNzKM79G4JDjNMMr0ZmFHijLnFaqN1DaoLSIU01SgGrTCYLkgIg1DgGptEWSYkPa8hSIC9UBo6YKUQyccMcUCHPFlt+HQ9Up9s+gDVfQtI0GN1FN0mmGL79WqMAYDPcI4NqFNpOKxIPWVT1oftRfZ14ruDRNVgnX0OtFMQIUtk+HQ3IP0bqxCTJg1XDcCSjidNsnIFlErV6AHfo5eIxLW424zyKVKtbbs7yYVNxLepQyK2Jod1gKIVHZcA+FPbfqmBeWqFtgmM+eUblpo5iIH1UYouaRTjBkjh9qAkQIroUYESZOhVuOA1FjrnfCOgIepg7eKtLIjlKSVIVWuKhHWKXirsgLUL0kgMhPjUzbeJ+nKjavfWzBE05HkmtLVnVltt8iZsFKeoBZBPSKxCaHB3CEhj0FNUCJjCagErINuqPHQTOPpX6vWBIgmUGwLaif2mrgKDIm1VBjmy5+pWsMJ1JT9OhbW7nolHJAR6FSnh+lPZ3vyIiSVJJYctiDMI4Nx4lgMeAOsSgmJmy33PEeVXGMhmmVyDh58dQsrSGMh6CePpmsqRAQZLVKnfFHS3JewSTkNJJh3ehRWGmgrUkUDuBFwUuRAlTjiQmTXkfeq2dBVJWprI+IPU5U5FZnG1yvptamLtOAmV4ZDIf14pAkdUCnsGuLN7outO3yQnWJmOSFM2pe2NfEZ26Cj7UcPMJ/aVhpNJ5fqHVFWQMv8rYuIAZDlU/nk8hfz6tkR04h8WfPMevwn8lLPSDEzhvLoJrld0GHXRuo8duFDHF7tQtmJ1CriorXnDjyr4GRDHiu1gjMKWG0hRcgYuRBfQ+aVI8+pUmHW7EV9PiKNjkca5bDP21VctRziJvwz8UXPCun2hcZFCE7rNq9W55KtaeCKVebcTIjM1Fw8plHJEY3iTo6N2ApcChYJzslfupJfGZjjArQH4Wxu0kSB0MJccwgB2Ni2qlWNvzBqv9RKRiQuGiIYcYGeZ+fRfXpzXhgGVIAricFD61dm2sKQ380Ebt2DumTGejAhuq0KqAvALOw0oEr0m8Q1MhrYBEEZngVyT8ROR3JjvBIJaCpjHXHkGN7c3PJKVj4XWgQqt2Jdt8cErMKfxzpWqFgiORsbPg/1xRSupoWCmYu7oKGx2gxiHmR0qbX+T+We7q8tR0Lf6X5WCIXDTA2P63/CvZXS0x+1K2K53QLhIpAEZ/H27p7XHdEsvhT6N4dLUVi9uSiqpq+5yIWWB4gTVEcS750ThgAYLMpteEl+3mGyw+JGZxvud7kct1tXM+UPD8FuQKxTfESHufeWtvVi6JxqOreeCUkhkOaYeBPOHfS1IdjgBzo66JLtB61H37TWdhmGt1H";
    /**
     * Static and shared by every instance, guarded by the class lock in initEngine. If
     * Engine.initialize returns false the flag stays false, so a later instance will try again.
     */
    private static boolean engineInitialized;
    private static boolean reservedFlag;

    private void initEngine() {
        // Locks on the class rather than the instance because the engine flag is process-wide and
        // two managers could initialize at once.
        synchronized (ArCameraManager.class) {
            if (!engineInitialized) {
                String licenseKey = null;
                // Without an explicit key, pick the built-in key matching the host app
                if (TextUtils.isEmpty(key)) {
                    if (activity.getPackageName().equals("com.jalnelix.android.wdb.vdar")) {
                        licenseKey = licenseKeyArApp;
                    } else if (activity.getPackageName().equals("com.fenvolin.qualator.buyer")) {
                        licenseKey = licenseKeyBuyerApp;
                    }
                } else {
                    licenseKey = key;
                }
                // If there is no explicit key and the package name matches neither case,
                // licenseKey is still null and is passed as is. A false result becomes
                // KeyInitException, which initIfNeeded catches.
                if (!Engine.initialize(activity, licenseKey)) {
                    throw new CameraCallBack.KeyInitException();
                }
                engineInitialized = true;
            }
        }
    }

    private synchronized void openCamera() {
        if (cameraType == CAMERA_TYPE_1) {
            backend = new ArCameraController();
        } else if (cameraType == CAMERA_TYPE_2) {
            backend = new ImageTargetTracker();
        } else if (cameraType == CAMERA_TYPE_3) {
            backend = new MotionTracker();
        }
        // The null check covers an unrecognised cameraType. For example, type 4 leaves backend
        // unset and throws here before configure runs.
        if (backend == null || !backend.isAvailable()) {
            throw new CameraCallBack.CameraUnavailableException();
        }
        backend.configure();
        // cameraOpened is set before the flush so that any task queueing through setOption during
        // replay would run at once instead of being added to the list being iterated.
        cameraOpened = true;
        // Queued target tasks are only flushed for the image target backend
        if(cameraType == CAMERA_TYPE_2) {
            for(Runnable task : pendingTasks) {
                task.run();
            }
            pendingTasks.clear();
        }
    }

    public synchronized void start() {
        initIfNeeded();
        // After initIfNeeded, cameraOpened still false means opening failed. previewing true makes
        // a repeated start call a no-op.
        if (!cameraOpened || previewing || isFailed()) {
            return;
        }
        try {
            backend.start();
            previewing = true;
        } catch (Exception e) {
            reportError(e);
        }
    }

    public synchronized void stop() {
        // Only acts while running. If backend.stop throws, previewing stays true, but errored now
        // keeps isRunning false.
        if (!isRunning()) {
            return;
        }
        try {
            backend.stop();
            previewing = false;
        } catch (Exception e) {
            reportError(e);
        }
    }

    public synchronized int getState() {
        return 0;
    }

    public synchronized boolean isRunning() {
        // All four conditions must hold. For example, a paused manager with previewing still true
        // reports false.
        return cameraOpened && previewing && !errored && !paused;
    }

    public synchronized boolean isFailed() {
        // A pause counts as failure, so start and initIfNeeded refuse to reopen a paused manager.
        return errored || paused;
    }

    public DelayedCallbackScheduler getCallbackScheduler() {
        // Not synchronized. Reading the field once into a local makes the null check and the call
        // use the same reference. Returns null until openCamera has created a backend.
        ArController current = this.backend;
        if (current == null) {
            return null;
        }
        return current.getScheduler();
    }

    public synchronized void updateDisplaySize(int width, int height) {
        // Frames are processed only while running. A backend exception here ends the session
        // through reportError.
        if (!isRunning()) {
            return;
        }
        try {
            // Passes the current display size and the shared renderer on every call, so the
            // backend updates the same FrameData each frame.
            backend.processFrame(width, height, renderer);
        } catch (Exception e) {
            reportError(e);
        }
    }

    public FrameData getRenderer() {
        return renderer;
    }

    /**
     * Exceptions from release are only printed, so pause and reportError still finish updating
     * their state.
     */
    private void releaseBackend() {
        try {
            ArController current = this.backend;
            if (current != null) {
                current.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void pause() {
        // Pause is one-way. cameraOpened and previewing are left as they are, and isFailed then
        // keeps start and the option setters from doing anything.
        if (errored || paused) {
            return;
        }
        paused = true;
        releaseBackend();
    }

    private synchronized void reportError(final Exception exception) {
        // Only the first failure is reported. Errors after a pause are dropped without a callback.
        if (errored || paused) {
            return;
        }
        errored = true;
        releaseBackend();
        // The error is delivered asynchronously. The backend has already been released when the
        // callback runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CameraCallBack cb;
                // The callback is read under the instance lock when the Runnable runs, so a
                // callback set after the error but before delivery still receives it.
                synchronized (ArCameraManager.this) {
                    cb = callBack;
                }
                if (cb != null) {
                    cb.onCameraError(exception);
                }
            }
        });
    }

    public synchronized void setCameraType(int cameraType) {
        // Must be called before start opens the camera. Values are not checked here; an unknown
        // type is rejected later in openCamera.
        if(cameraOpened) {
            throw new IllegalStateException("setCameraType must  before init");
        }
        this.cameraType = cameraType;
    }

    /**
     * Loads a target by absolute path. It only takes effect when the backend is a TargetTracker;
     * with any other backend the task does nothing.
     */
    public synchronized void setOption(final String path, final String name) {
        if (errored || paused) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (backend instanceof TargetTracker) {
                    ((TargetTracker) backend).loadAbsoluteTarget(path, name);
                }
            }
        };
        // Before the camera opens, the task is kept in pendingTasks in call order and replayed in
        // that order by openCamera for the image-target type.
        if(!cameraOpened) {
            pendingTasks.add(task);
        } else {
            task.run();
        }

    }

    /**
     * Same queue-or-run flow as setOption, but loads the target through loadAssetTarget.
     */
    public synchronized void setExtraOption(final String path,final String name) {
        if (errored || paused) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (backend instanceof TargetTracker) {
                    ((TargetTracker) backend).loadAssetTarget(path, name);
                }
            }
        };
        if(!cameraOpened) {
            pendingTasks.add(task);
        } else {
            task.run();
        }
    }

    /**
     * Registers the target listener through the same queue-or-run path, so a listener set before
     * start is attached once the image-target backend is configured.
     */
    public synchronized void setListener(final TargetTracker.TargetListener listener) {
        if (errored || paused) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if(backend instanceof TargetTracker) {
                    ((TargetTracker) backend).setTargetListener(listener);
                }
            }
        };
        if(!cameraOpened) {
            pendingTasks.add(task);
        } else {
            task.run();
        }
    }
}
