/*
 * Stand-in for the app's native library henryJni, which hides the app's own strings. Each getter
 * answers an empty string; the hidden strings are not decoded or written out here.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_evralio_app_optimizer_lib_HenryLib_getHenryMarket(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_evralio_app_optimizer_lib_HenryLib_getHenryPlay(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_evralio_app_optimizer_lib_HenryLib_getHenryStore(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_evralio_app_optimizer_lib_HenryLib_getHernyWarn(JNIEnv *env, jclass cls) {
    return empty(env);
}
