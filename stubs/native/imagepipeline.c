/*
 * Stand-in for Fresco's native library "imagepipeline" (libimagepipeline.so, whose Android builds can't load on this
 * JVM), which com.facebook.imagepipeline.memory.NativeMemoryChunk loads: the JNI entries of its native memory chunk,
 * a block of plain C memory that the image pipeline fills with the fetched bytes of a picture and reads back to decode,
 * freed when its pool lets it go: allocate, free, copies to and from byte arrays and between chunks, a byte read.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define ADDRESS(a) ((void *) (intptr_t) (a))

JNIEXPORT jlong JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeAllocate(JNIEnv *env,
                                                                                              jclass type, jint size) {
    void *chunk = malloc(size);
    if (chunk == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "native memory chunk");
    }
    return (jlong) (intptr_t) chunk;
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeFree(JNIEnv *env, jclass type,
                                                                                          jlong address) {
    free(ADDRESS(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyToByteArray(JNIEnv *env,
        jclass type, jlong address, jbyteArray array, jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, ADDRESS(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyFromByteArray(JNIEnv *env,
        jclass type, jlong address, jbyteArray array, jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, ADDRESS(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeMemcpy(JNIEnv *env, jclass type,
        jlong destination, jlong source, jint count) {
    memcpy(ADDRESS(destination), ADDRESS(source), count);
}

JNIEXPORT jbyte JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeReadByte(JNIEnv *env,
        jclass type, jlong address) {
    return *((jbyte *) ADDRESS(address));
}
