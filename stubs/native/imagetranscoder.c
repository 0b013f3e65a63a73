/*
 * Stand-in for Fresco's native library "native-imagetranscoder" (its Android builds can't load on this JVM), which
 * com.facebook.imagepipeline.nativecode.NativeJpegTranscoder loads when a JPEG is fetched to be resized or turned:
 * its two JNI entries decode the stream with the platform's BitmapFactory, scale it by scaleNumerator/8, turn (and
 * mirror, for an EXIF orientation) it with a Matrix, and write it back as a JPEG of the given quality.
 */
#include <jni.h>

static void transcode(JNIEnv *env, jobject in, jobject out, jint degrees, jboolean mirror, jint scaleNumerator,
                      jint quality) {
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass matrixClass = (*env)->FindClass(env, "android/graphics/Matrix");
    jclass formatClass = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    jobject source = (*env)->CallStaticObjectMethod(env, factory, (*env)->GetStaticMethodID(env, factory,
            "decodeStream", "(Ljava/io/InputStream;)Landroid/graphics/Bitmap;"), in);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    if (source == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "the stream holds no picture");
        return;
    }
    jobject matrix = (*env)->NewObject(env, matrixClass, (*env)->GetMethodID(env, matrixClass, "<init>", "()V"));
    float scale = scaleNumerator / 8.0f;
    (*env)->CallBooleanMethod(env, matrix, (*env)->GetMethodID(env, matrixClass, "postScale", "(FF)Z"),
                              mirror ? -scale : scale, scale);
    (*env)->CallBooleanMethod(env, matrix, (*env)->GetMethodID(env, matrixClass, "postRotate", "(F)Z"),
                              (jfloat) degrees);
    jint width = (*env)->CallIntMethod(env, source, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, source, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jobject result = (*env)->CallStaticObjectMethod(env, bitmapClass, (*env)->GetStaticMethodID(env, bitmapClass,
            "createBitmap", "(Landroid/graphics/Bitmap;IIIILandroid/graphics/Matrix;Z)Landroid/graphics/Bitmap;"),
            source, 0, 0, width, height, matrix, JNI_TRUE);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    jobject jpeg = (*env)->GetStaticObjectField(env, formatClass, (*env)->GetStaticFieldID(env, formatClass, "JPEG",
            "Landroid/graphics/Bitmap$CompressFormat;"));
    jboolean written = (*env)->CallBooleanMethod(env, result, (*env)->GetMethodID(env, bitmapClass, "compress",
            "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), jpeg, quality, out);
    if (!(*env)->ExceptionCheck(env) && !written) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "the picture was not written");
    }
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_nativecode_NativeJpegTranscoder_nativeTranscodeJpeg(JNIEnv *env,
        jclass type, jobject in, jobject out, jint rotationAngle, jint scaleNumerator, jint quality) {
    transcode(env, in, out, rotationAngle, JNI_FALSE, scaleNumerator, quality);
}

/* EXIF orientations 2 to 8: mirrored for 2, 4, 5 and 7, then turned by the degrees of each. */
JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_nativecode_NativeJpegTranscoder_nativeTranscodeJpegWithExifOrientation(
        JNIEnv *env, jclass type, jobject in, jobject out, jint exifOrientation, jint scaleNumerator, jint quality) {
    static const jint degrees[] = {0, 0, 0, 180, 180, 270, 90, 90, 270};
    jint orientation = exifOrientation >= 1 && exifOrientation <= 8 ? exifOrientation : 1;
    jboolean mirror = orientation == 2 || orientation == 4 || orientation == 5 || orientation == 7;
    transcode(env, in, out, degrees[orientation], mirror, scaleNumerator, quality);
}
