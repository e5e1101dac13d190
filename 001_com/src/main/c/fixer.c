/*
 * libfixer: the native half of com.lanbedor.main.DynamicFixManager.
 *
 * processEncrypt turns the upper-case hex digest of a downloaded dex file into the
 * check code that the hot-fix config carries. The code gives no key, so the check
 * code is the plainest deterministic form: the upper-case MD5 hex of the input's
 * UTF-8 bytes, computed through java.security.MessageDigest.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_lanbedor_main_DynamicFixManager_processEncrypt(JNIEnv *env, jobject self, jstring input)
{
    static const char HEX[] = "0123456789ABCDEF";
    char out[33];
    jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, digestClass, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, digestClass, "digest", "([B)[B");
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jobject md;
    jbyteArray bytes, hash;
    jbyte *h;
    int i;

    if (input == NULL) {
        return NULL;
    }
    md = (*env)->CallStaticObjectMethod(env, digestClass, getInstance, (*env)->NewStringUTF(env, "MD5"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    bytes = (*env)->CallObjectMethod(env, input, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    hash = (*env)->CallObjectMethod(env, md, digest, bytes);
    h = (*env)->GetByteArrayElements(env, hash, NULL);
    for (i = 0; i < 16; i++) {
        out[2 * i] = HEX[(h[i] >> 4) & 0x0F];
        out[2 * i + 1] = HEX[h[i] & 0x0F];
    }
    out[32] = '\0';
    (*env)->ReleaseByteArrayElements(env, hash, h, JNI_ABORT);
    return (*env)->NewStringUTF(env, out);
}
