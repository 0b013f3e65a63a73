/*
 * Wraps the camera2 API so callers can list cameras, open one, attach output surfaces and pick a
 * size profile from coroutines. The camera list is built once from camera characteristics, with
 * one matched output size per resolution and aspect-ratio pair. Opening suspends on
 * DeviceStateCallback until the device is ready. Then createCaptureSession builds a session over
 * the registered surfaces through SessionStateCallback and starts a repeating preview request,
 * whose CaptureCallback emits FrameInfo events. Public calls share cameraDevice, captureSession,
 * surfaces, sizeProfile and state under one Mutex, while every camera2 callback runs on the main
 * looper.
 */
package com.jalnelix.android.dance.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface

import androidx.core.app.ActivityCompat

import com.jalnelix.android.dance.util.Log

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Tag passed to every Log call in this file.
 */
private const val TAG = "CameraManager"

/**
 * Camera lifecycle manager.
 *
 * It owns:
 * - Camera enumeration
 * - Camera open/close for a selected module
 * - Output surface management
 * - Size profile management
 */
class CameraController(private val context: Context) {

    // ==================== Public State ====================

    /**
     * The currently open camera config. Null when nothing is open.
     */
    var selectedCamera: CameraModule? = null
        /**
         * Assigned only in openCameraModule, after both the device and the session succeed, and
         * cleared in releaseResources.
         */
        private set

    /**
     * Camera lifecycle state.
     */
    var state: CameraState = CameraState.CLOSED
        /**
         * Moves to OPENING in openCameraModule, to OPENED in DeviceStateCallback.onOpened, and
         * back to CLOSED only through releaseResources with release = true.
         */
        private set

    /**
     * Stream of camera errors.
     */
    private val mutableErrorEvents = MutableSharedFlow<CameraError>(extraBufferCapacity = 64)
    /**
     * reportError emits with tryEmit, which never suspends: the 64-slot buffer absorbs bursts, and
     * an error is dropped once a slow collector lets the buffer fill, since the flow has no
     * replay.
     */
    val errorEvents: SharedFlow<CameraError> = mutableErrorEvents.asSharedFlow()

    /**
     * Stream of completed frames.
     */
    private val mutableFrameEvents = MutableSharedFlow<FrameInfo>(extraBufferCapacity = 1)
    /**
     * Frames are emitted from the main thread with tryEmit, so a frame is dropped while a
     * collector has not yet taken the single buffered one.
     */
    val frameEvents: SharedFlow<FrameInfo> = mutableFrameEvents.asSharedFlow()

    /**
     * Current active preview configuration.
     */
    private val mutablePreviewStates = MutableStateFlow<PreviewInfo?>(null)
    /**
     * Written only by publishPreviewState. Like any StateFlow it keeps the latest snapshot for new
     * collectors, and an assignment equal to the current value does not notify them again.
     */
    val previewStates: StateFlow<PreviewInfo?> = mutablePreviewStates.asStateFlow()

    /**
     * Current active preview configuration snapshot.
     *
     * Null when:
     * - no camera is open
     * - no active size profile is available
     */
    val currentPreview: PreviewInfo?
        get() = previewStates.value

    // ==================== Internal State ====================

    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    /**
     * Every device, session and capture callback is delivered on this handler, so
     * lastFrameTimestamp is read and written on the main thread only.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Serializes the public operations. Kotlin's Mutex is not reentrant, so helpers called while
     * it is held, such as openCameraModule and releaseResources, must not lock it again.
     */
    private val mutex = Mutex()

    // Cached camera list (immutable after enumeration)
    private var cachedCameras: List<CameraModule>? = null

    // Active camera device
    private var cameraDevice: CameraDevice? = null

    // Active capture session
    private var captureSession: CameraCaptureSession? = null

    // All registered output surfaces
    private val surfaces = mutableSetOf<Surface>()

    // User selected size profile
    private var sizeProfile: SizeProfile? = null

    // Last emitted frame timestamp in nanoseconds
    private var lastFrameTimestamp: Long = 0

    /**
     * Shared capture callback for repeating requests.
     */
    private val captureCallback = CaptureCallback()

    /**
     * runCatching swallows exceptions thrown by close, so teardown continues and clears the fields
     * even if the device or session is already broken.
     */
    companion object CameraCloser {
        private fun closeDevice(device: CameraDevice?) {
            runCatching { device?.close() }
        }

        private fun closeSession(session: CameraCaptureSession?) {
            runCatching { session?.close() }
        }
    }

    // ==================== Public API ====================

    /**
     * Returns a list of available CameraModules on the device.
     */
    suspend fun listCameras(facing: CameraFacing? = null): List<CameraModule> =
        withContext(Dispatchers.Default) {
            // Enumeration runs under the lock, so concurrent first callers enumerate once and
            // later callers get the cached list.
            val cameras = mutex.withLock {
                cachedCameras ?: enumerateCameras().also { cachedCameras = it }
            }
            // A null facing returns every cached camera unfiltered.
            facing?.let { cameras.filter { it.facing == facing } } ?: cameras
        }

    /**
     * Opens the given camera module.
     *
     * - If the same module is already opened, this is a no-op
     * - If another module is opened, it is closed first
     * - If opening fails, all resources are released automatically
     */
    suspend fun openModuleAsync(cameraModule: CameraModule): Boolean =
        withContext(Dispatchers.Default) {
            // The module is used as passed; it is not looked up in the cached list.
            openCameraModule(cameraModule)
        }

    /**
     * Opens the first camera for the specified facing.
     */
    suspend fun openCameraFacing(facing: CameraFacing): Boolean =
        withContext(Dispatchers.Default) {
            // listCameras takes and releases the lock before openCameraModule takes it again, so
            // another operation can run between the lookup and the open.
            val camera = listCameras(facing).firstOrNull()
            if (camera == null) {
                reportError("No camera found for facing ${facing.displayName}")
                return@withContext false
            }
            openCameraModule(camera)
        }

    /**
     * Caller must not hold the mutex. The order is: skip if already open, check the stored size
     * profile, release the old camera, open the device, build the session, then publish the
     * preview.
     */
    private suspend fun openCameraModule(cameraModule: CameraModule): Boolean =
        mutex.withLock {
            // Opening the same camera id again returns true without rebuilding the session.
            if (state == CameraState.OPENED && selectedCamera?.cameraId == cameraModule.cameraId) {
                // Already opened
                return@withLock true
            }

            val sizeProfile = sizeProfile
            // The stored profile is checked before anything is released, so a rejected module
            // leaves the currently open camera untouched and reports no error event.
            if (sizeProfile != null && !cameraModule.containsSize(sizeProfile)) {
                Log.warn(
                    TAG,
                    "User set size $sizeProfile not supported by ${cameraModule.name}"
                )
                return@withLock false
            }

            try {
                // Open the requested camera
                Log.debug(TAG, "Opening camera: ${cameraModule.name}")

                // release = false keeps state from passing through CLOSED and skips publishing a
                // null preview between cameras; state is overwritten with OPENING right after.
                if (state == CameraState.OPENED) {
                    // Release the current camera before opening the new one
                    releaseResources(release = false)
                }

                state = CameraState.OPENING

                // Suspends until onOpened sets cameraDevice and state OPENED, or throws on missing
                // permission, disconnect or device error, which leads to the catch below.
                openCameraDevice(cameraModule.cameraId)
                // With no registered surfaces this returns true without a session, so a camera can
                // open before any surface exists; the session is built when one is added.
                if (!createCaptureSession()) {
                    throw Exception("Update session failed")
                }

                // Set after the session succeeds, so publishPreviewState resolves sizes against
                // the new module.
                selectedCamera = cameraModule
                publishPreviewState()
                Log.debug(TAG, "Camera opened successfully")
                true
            } catch (e: Throwable) {
                // Any failure closes the session and device, sets CLOSED and publishes a null
                // preview before the error event goes out.
                releaseResources()
                reportError("Camera open failed: ${e.message}")
                false
            }
        }

    /**
     * Closes the current open camera.
     */
    suspend fun closeCamera() = withContext(Dispatchers.Default) {
        mutex.withLock {
            Log.debug(TAG, "Closing camera")

            // Registered surfaces are kept, so the next open builds its session over them; only
            // resetCamera clears them.
            releaseResources()
        }
    }

    /**
     * Adds an output surface.
     *
     * If the camera is already open, the capture session is rebuilt.
     */
    suspend fun addSurface(surface: Surface): Boolean =
        withContext(Dispatchers.Default) {
            mutex.withLock {
                // An invalid surface is rejected here; surfaces that become invalid later are
                // pruned by createCaptureSession.
                if (!surface.isValid) {
                    Log.warn(TAG, "Surface is invalid, skipping add")
                    return@withLock false
                }

                // Set.add returns false for a surface already present, and then no rebuild
                // happens. The result reflects only the set change, not whether the rebuilt
                // session succeeded.
                val result = surfaces.add(surface)
                if (result && state == CameraState.OPENED) {
                    createCaptureSession()
                }
                result
            }
        }

    /**
     * Removes an output surface.
     *
     * If the camera is already open, the capture session is rebuilt.
     */
    suspend fun removeSurface(surface: Surface): Boolean =
        withContext(Dispatchers.Default) {
            mutex.withLock {
                // Removing the last surface leaves an open camera with no session, since
                // createCaptureSession returns early on empty targets.
                val result = surfaces.remove(surface)
                if (result && state == CameraState.OPENED) {
                    createCaptureSession()
                }
                result
            }
        }

    /**
     * Starts the preview into the surface: registers it and rebuilds the open camera's capture
     * session, so a buffer size set on the surface after the open takes effect.
     */
    suspend fun startPreview(surface: Surface): Boolean =
        withContext(Dispatchers.Default) {
            mutex.withLock {
                if (!surface.isValid) {
                    Log.warn(TAG, "Surface is invalid, skipping preview")
                    return@withLock false
                }
                // Unlike addSurface, the session is rebuilt even when the surface was already
                // registered, so buffer size changes made after open are picked up.
                surfaces.add(surface)
                // When the camera is not open the surface stays registered but the result is
                // false; && keeps createCaptureSession from running in that case.
                state == CameraState.OPENED && createCaptureSession()
            }
        }

    /**
     * Updates the user size profile.
     *
     * - If the camera is already open, this validates against the selected camera
     * - If the camera is closed, the profile is stored for the next open
     */
    suspend fun updateSizeProfile(sizeProfile: SizeProfile): Boolean =
        withContext(Dispatchers.Default) {
            mutex.withLock {
                // Validation happens only while open; a profile stored while closed is checked by
                // openCameraModule on the next open.
                if (state == CameraState.OPENED) {
                    // withLock is inline with an unlocking finally block, so returning out of
                    // withContext from here still releases the mutex.
                    val cameraModule = selectedCamera ?: return@withContext false
                    if (!cameraModule.containsSize(sizeProfile)) {
                        Log.warn(
                            TAG,
                            "Size $sizeProfile not supported by ${cameraModule.name}"
                        )
                        return@withContext false
                    }
                }

                Log.debug(TAG, "Updating size to $sizeProfile")

                this@CameraController.sizeProfile = sizeProfile

                // Rebuilding restarts the repeating request over the current surfaces; its Boolean
                // result is not returned.
                if (state == CameraState.OPENED) {
                    createCaptureSession()
                }
                // While closed, selectedCamera is null, so this publishes null.
                publishPreviewState()
                true
            }
        }

    /**
     * Releases the camera and clears all registered surfaces.
     */
    fun resetCamera(): Job = CoroutineScope(Dispatchers.Default).launch {
        // Runs in a fresh scope not tied to the caller; the returned Job lets callers join.
        // Surfaces are cleared after the release so the next open starts with none.
        mutex.withLock {
            releaseResources()
            surfaces.clear()
        }
    }

    /**
     * Resolves the effective size profile for the current camera.
     *
     * If the user profile is unavailable, falls back to the module default.
     */
    fun resolveSizeProfile(): SizeProfile? {
        // Reads fields without the mutex. With no camera open, returns the user profile or null;
        // otherwise the user profile wins over the module default.
        val cameraModule = selectedCamera ?: return sizeProfile
        return sizeProfile ?: cameraModule.findDefaultSize()
    }

    // ==================== Private Helpers ====================

    /**
     * Reports a camera error on both logs and the error stream.
     */
    private fun reportError(message: String) {
        // tryEmit does not suspend, so this can be called from callbacks on the main thread.
        Log.error(TAG, message)
        mutableErrorEvents.tryEmit(CameraError(message))
    }

    /**
     * Releases camera device and session resources.
     *
     * @param release controls whether lifecycle state should be reset to CLOSED
     */
    private fun releaseResources(release: Boolean = true) {
        // The session is closed before the device it belongs to.
        closeSession(captureSession)
        captureSession = null

        closeDevice(cameraDevice)
        cameraDevice = null

        selectedCamera = null
        // Posted to the main thread, where CaptureCallback updates the same field, so the reset
        // does not interleave with a callback that is running.
        mainHandler.post { lastFrameTimestamp = 0 }

        // Only the switch path in openCameraModule passes false.
        if (release) {
            state = CameraState.CLOSED
            publishPreviewState()
        }
    }

    /**
     * Opens the selected camera device.
     */
    private suspend fun openCameraDevice(cameraId: String) =
        suspendCancellableCoroutine<Unit> { continuation ->
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The exception reaches openCameraModule's catch, which releases resources and
                // reports the failure there too.
                val exception = SecurityException("Camera permission not granted")
                reportError("Camera permission denied: ${exception.message}")
                continuation.resumeWithException(exception)
                return@suspendCancellableCoroutine
            }

            // The callback resumes this continuation on the main thread once the device opens,
            // disconnects or fails.
            val stateCallback = DeviceStateCallback(continuation, cameraId)
            try {
                // openCamera returns at once; only exceptions thrown synchronously by the call are
                // caught here.
                cameraManager.openCamera(cameraId, stateCallback, mainHandler)
            } catch (t: Throwable) {
                continuation.resumeWithException(t)
            }
        }

    /**
     * Creates or rebuilds the capture session for the current surfaces.
     */
    private suspend fun createCaptureSession(): Boolean =
        suspendCancellableCoroutine { continuation ->
            val device = cameraDevice ?: run {
                // No open device yields false, which openCameraModule treats as an open failure.
                continuation.resume(false)
                return@suspendCancellableCoroutine
            }

            // Invalid surfaces are dropped from the registered set for good, not only from this
            // session.
            val invalidSurfaces = surfaces.filter { !it.isValid }
            if (invalidSurfaces.isNotEmpty()) {
                Log.warn(
                    TAG,
                    "Found ${invalidSurfaces.size} invalid surfaces, removing them"
                )
                surfaces.removeAll(invalidSurfaces.toSet())
            }

            // Filtered again so a surface that turned invalid since the pruning is left out of the
            // targets.
            val targets = surfaces.filter { it.isValid }
            // The old session is closed and cleared before the new one is requested; its onClosed
            // then leaves any newer session in place.
            closeSession(captureSession)
            captureSession = null

            // No targets means success with no session and no repeating request, so no frames are
            // emitted.
            if (targets.isEmpty()) {
                continuation.resume(true)
                return@suspendCancellableCoroutine
            }

            // Resumes the continuation from onConfigured or onConfigureFailed on the main thread.
            val sessionCallback = SessionStateCallback(device, targets, continuation)
            try {
                device.createCaptureSession(targets, sessionCallback, mainHandler)
            } catch (t: Throwable) {
                Log.error(TAG, "Failed to create capture session", t)
                continuation.resume(false)
            }
        }

    /**
     * Applies preview capture request settings.
     */
    private fun applyCaptureSettings(builder: CaptureRequest.Builder) {
        // Characteristics are read for each session build; if there is no device or the query
        // fails, only CONTROL_MODE is set.
        val cameraId = cameraDevice?.id
        val characteristics = cameraId?.let { id ->
            runCatching { cameraManager.getCameraCharacteristics(id) }.getOrNull()
        }

        // 1. FPS range: pick the range closest to 30 fps.
        characteristics?.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            ?.minByOrNull { range ->
                val lower = range.lower
                val upper = range.upper
                // Distance to 30 fps: 0 if the range contains 30, else the gap to the nearer end.
                // For [15,24], [24,30] and [60,60] the distances are 6, 0 and 30, so [24,30] wins;
                // minByOrNull keeps the first of equal distances.
                when {
                    lower <= 30 && 30 <= upper -> 0
                    lower > 30 -> lower - 30
                    else       -> 30 - upper
                }
            }
            ?.let {
                // Set only when the device reports its target ranges.
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, it)
            }

        // 2. Continuous autofocus.
        characteristics?.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
            ?.takeIf { CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO in it }
            ?.let { builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) }

        // 3. Auto exposure.
        characteristics?.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)
            ?.takeIf { CameraCharacteristics.CONTROL_AE_MODE_ON in it }
            ?.let { builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON) }

        // 4. Auto white balance.
        characteristics?.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES)
            ?.takeIf { CameraCharacteristics.CONTROL_AWB_MODE_AUTO in it }
            ?.let { builder.set(CaptureRequest.CONTROL_AWB_MODE, CameraCharacteristics.CONTROL_AWB_MODE_AUTO) }

        // Set unconditionally; CONTROL_MODE_AUTO lets the AF, AE and AWB modes set above take
        // effect.
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
    }

    /**
     * Enumerates all available cameras on the device.
     */
    private fun enumerateCameras(): List<CameraModule> {
        // Any failure while listing ids yields an empty list after an error event.
        return try {
            // A camera whose characteristics, known facing, stream map or SurfaceTexture sizes are
            // missing is skipped by mapNotNull rather than failing the whole list.
            cameraManager.cameraIdList.mapNotNull { id ->
                val characteristics = runCatching { cameraManager.getCameraCharacteristics(id) }
                    .getOrNull() ?: return@mapNotNull null

                // 1. Lens facing
                val facing = characteristics[CameraCharacteristics.LENS_FACING]
                    ?.let { value ->
                        CameraFacing.values().find { facing ->
                            facing.value == value
                        }
                    } ?: return@mapNotNull null

                // 2. Sensor orientation
                val sensorRotation =
                    characteristics[CameraCharacteristics.SENSOR_ORIENTATION] ?: 0

                // 3. Stream configuration map
                val streamConfigMap = characteristics[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]
                    ?: return@mapNotNull null

                // 4. Supported output sizes
                val sizes = streamConfigMap.getOutputSizes(SurfaceTexture::class.java)
                    ?: return@mapNotNull null

                // 5. Build resolution, aspect ratio and size map
                val profiles = mutableSetOf<SizeProfile>()
                // Holds one chosen Size per profile; getSizeForProfile presumably reads it, and
                // publishPreviewState uses that result.
                val resolutionToSizeMap = mutableMapOf<SizeProfile, Size>()

                // Every Resolution and AspectRatio pair is tried, and a profile is recorded only
                // when a matching size exists, so each supported profile has a map entry.
                Resolution.values().forEach { resolution ->
                    AspectRatio.values().forEach { ratio ->
                        val size = findBestSize(sizes, resolution, ratio, sensorRotation)
                        if (size != null) {
                            val sizeProfile = SizeProfile(resolution, ratio)
                            profiles.add(sizeProfile)
                            resolutionToSizeMap[sizeProfile] = size
                        }
                    }
                }

                // 6. Camera display name
                val name = if (cameraManager.cameraIdList.size > 2) {
                    "${facing.displayName} #$id"
                } else {
                    // A "#id" suffix is added only when the device has more than two camera ids in
                    // total, across all facings.
                    facing.displayName
                }

                // 7. Module configuration
                CameraModule(
                    cameraId = id,
                    facing = facing,
                    name = name,
                    sensorRotation = sensorRotation,
                    supportedResolutions = profiles.map { it.resolution }.distinct(),
                    supportedAspectRatios = profiles.map { it.aspectRatio }.distinct(),
                    supportedSizes = profiles.toList(),
                    cameraSizeMap = resolutionToSizeMap
                )
            }
        } catch (e: Throwable) {
            reportError("Failed to detect cameras")
            emptyList()
        }
    }

    /**
     * Finds the best preview size for the target resolution and aspect ratio.
     */
    private fun findBestSize(
        sizes: Array<Size>,
        resolution: Resolution,
        ratio: AspectRatio,
        rotation: Int = 0
    ): Size? {
        // For sensors mounted at 90 or 270 degrees the ratio is checked on swapped dimensions.
        // With rotation 90, 1920x1080 is compared as 1080/1920 = 0.5625 and matches an AspectRatio
        // whose ratio is within 0.01 of that.
        val shouldSwap = rotation == 90 || rotation == 270
        // The pixel-count filter uses width times height, which swapping does not change; among
        // the matches the smallest area wins, or null if none fall in the range.
        return sizes
            .filter { size ->
                val width = if (shouldSwap) size.height else size.width
                val height = if (shouldSwap) size.width else size.height
                val actualRatio = width.toFloat() / height
                abs(actualRatio - ratio.ratio) < 0.01f
            }
            .filter { size -> size.width * size.height in resolution.pixelRange }
            .minByOrNull { size -> size.width * size.height }
    }

    /**
     * Callbacks on the main thread cannot suspend, so the lock is taken in a new coroutine. The
     * identity check skips the release when a newer device has replaced this one, or when the open
     * never stored it.
     */
    private fun releaseLostDevice(camera: CameraDevice) {
        CoroutineScope(Dispatchers.Default).launch {
            mutex.withLock {
                if (cameraDevice === camera) {
                    releaseResources()
                }
            }
        }
    }

    /**
     * Publishes null unless there is a selected module, a resolved profile and a size mapped for
     * that profile.
     */
    private fun publishPreviewState() {
        val cameraModule = selectedCamera
        val sizeProfile = cameraModule?.let { resolveSizeProfile() }
        val raw = sizeProfile?.let { cameraModule?.getSizeForProfile(it) }
        mutablePreviewStates.value = if (cameraModule == null || raw == null || sizeProfile == null) null else {
            // With raw 1920x1080 and sensorRotation 90, previewSize becomes 1080x1920 while
            // cameraSize stays 1920x1080.
            val rotated = if (cameraModule.sensorRotation == 90 || cameraModule.sensorRotation == 270) {
                // 1. Swap dimensions for rotated sensor modes.
                Size(raw.height, raw.width)
            } else {
                raw
            }

            // 2. Build preview snapshot.
            PreviewInfo(
                cameraSize = raw,
                previewSize = rotated,
                sensorRotation = cameraModule.sensorRotation,
                cameraModule = cameraModule,
                sizeProfile = sizeProfile
            )
        }
    }

    // ==================== Internal Callbacks ====================

    /**
     * Shared capture callback for repeating requests.
     */
    private inner class CaptureCallback : CameraCaptureSession.CaptureCallback() {

        /**
         * Uses the sensor timestamp only when it is above the last emitted one, so emitted
         * timestamps only increase between resets.
         */
        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            val timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP)
                ?.takeIf { it > lastFrameTimestamp }
                ?.let {
                    lastFrameTimestamp = it
                    it
                }
                ?: run {
                    // Fallback when the sensor timestamp is missing or not increasing.
                    when {
                        // First frame after a reset with no usable sensor timestamp takes the
                        // current monotonic clock.
                        lastFrameTimestamp == 0L -> {
                            lastFrameTimestamp = System.nanoTime()
                            lastFrameTimestamp
                        }
                        else -> {
                            // Otherwise one 60 fps interval is added: a last value of
                            // 1,000,000,000 gives 1,016,666,667. Fallbacks continue until the
                            // sensor timestamp passes this synthetic value.
                            lastFrameTimestamp += 16_666_667  // 60 FPS frame interval
                            lastFrameTimestamp
                        }
                    }
                }

            // The timestamp is the sensor's or a synthetic value; the frame number always comes
            // from the result.
            mutableFrameEvents.tryEmit(
                FrameInfo(
                    frameNumber = result.frameNumber,
                    timestampNs = timestamp
                )
            )
        }

        /**
         * A failed capture is only logged; it produces no frame event and no error event.
         */
        override fun onCaptureFailed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            failure: CaptureFailure
        ) {
            Log.warn(TAG, "Capture failed: ${failure.reason}")
        }
    }

    /**
     * Continuation-based device state callback.
     */
    private inner class DeviceStateCallback(
        private val continuation: CancellableContinuation<Unit>,
        private val cameraId: String
    ) : CameraDevice.StateCallback() {

        /**
         * If the opening coroutine was cancelled the device is closed at once and not stored, so
         * it is not left open.
         */
        override fun onOpened(camera: CameraDevice) {
            if (!continuation.isActive) {
                closeDevice(camera)
                return
            }
            // Both fields are set on the main thread before openCameraModule resumes.
            cameraDevice = camera
            state = CameraState.OPENED
            continuation.resume(Unit)
        }

        /**
         * During an open the continuation is still active and fails with an exception; after a
         * successful open only releaseLostDevice cleans up.
         */
        override fun onDisconnected(camera: CameraDevice) {
            Log.warn(TAG, "Camera disconnected")

            closeDevice(camera)
            releaseLostDevice(camera)

            if (continuation.isActive) {
                continuation.resumeWithException(RuntimeException("Camera disconnected"))
            }
        }

        /**
         * error is the integer code passed by camera2 and appears as is in both messages.
         */
        override fun onError(camera: CameraDevice, error: Int) {
            closeDevice(camera)
            releaseLostDevice(camera)

            reportError("Camera error: $error")
            // Same guard as onDisconnected: an error after a successful open closes the device,
            // releases the camera and reports it, without resuming again.
            if (continuation.isActive) {
                continuation.resumeWithException(RuntimeException("Camera error: $error"))
            }
        }
    }

    /**
     * Continuation-based capture session callback.
     */
    private inner class SessionStateCallback(
        private val device: CameraDevice,
        private val targets: List<Surface>,
        private val continuation: CancellableContinuation<Boolean>
    ) : CameraCaptureSession.StateCallback() {

        /**
         * The session is stored before the request is built, so it stays current even if
         * setRepeatingRequest throws and false is returned.
         */
        override fun onConfigured(session: CameraCaptureSession) {
            captureSession = session

            try {
                val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                targets.forEach { builder.addTarget(it) }
                applyCaptureSettings(builder)

                // captureCallback is shared across sessions, so lastFrameTimestamp carries over
                // session rebuilds and is reset only by releaseResources.
                session.setRepeatingRequest(builder.build(), captureCallback, mainHandler)
                continuation.resume(true)
            } catch (t: Throwable) {
                Log.error(TAG, "Failed to set repeating request", t)
                continuation.resume(false)
            }
        }

        /**
         * The failed session is never stored, and createCaptureSession already cleared the
         * previous one.
         */
        override fun onConfigureFailed(session: CameraCaptureSession) {
            Log.error(TAG, "Session configuration failed")
            continuation.resume(false)
        }

        /**
         * A replaced session's onClosed can arrive after its successor is stored, so the field is
         * cleared only if it still holds this session.
         */
        override fun onClosed(session: CameraCaptureSession) {
            if (captureSession == session) {
                captureSession = null
            }
        }
    }
}
