/*
 * Stand-in for MediaPipe's native graph library "mediapipe_jni" (libmediapipe_jni.so, not shipped), which
 * com.jalnelix.android.dance.effect.MediaPipeInitializer loads. The Java MediaPipe stand-in under stubs/com/google/mediapipe
 * runs no graph and calls no native method, so this library holds nothing: loading it is all it is for.
 */
