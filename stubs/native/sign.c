/*
 * Stand-in for the payment SDK's native signing library "sign" (libsign.so, not shipped): the JNI entry of
 * com.fenvolin.payment.SignUtil.sign, handed on to standin.sign.SignLibrary, which signs with the library's key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_fenvolin_payment_SignUtil_sign(JNIEnv *env, jclass type, jobject context,
                                                                   jstring str, jstring powerby, jstring charset) {
    jclass library = (*env)->FindClass(env, "standin/sign/SignLibrary");
    if (library == NULL) {
        return NULL;
    }
    jmethodID sign = (*env)->GetStaticMethodID(env, library, "sign",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (sign == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, library, sign, str, powerby, charset);
}
