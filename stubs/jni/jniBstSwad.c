/* Stands in for the bst Swad lens-distortion-correction library (libjniBstSwad.so): checks config and calibration, leaves frames as they are. */
#include "standin.h"

#define SWAD(name) Java_com_caltevan_swad_sdk_BstSwadCapture_##name

static int swad_init;

/* Fails when the configuration or the calibration file is absent. */
JNIEXPORT jboolean JNICALL SWAD(nativeBstSwadInit)(JNIEnv *env, jclass cls, jstring cfg, jstring calib) {
    swad_init = file_exists(env, cfg) && file_exists(env, calib);
    return swad_init ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL SWAD(nativeSwadhUnInit)(JNIEnv *env, jclass cls) {
    if (!swad_init) {
        return JNI_FALSE;
    }
    swad_init = 0;
    return JNI_TRUE;
}

/* "" until init succeeded. */
JNIEXPORT jstring JNICALL SWAD(nativeGetVersion)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, swad_init ? "swad-standin-1.0" : "");
}

/* Y and interleaved chroma buffers go to out one after the other. */
JNIEXPORT jint JNICALL SWAD(nativeBstSwad)(JNIEnv *env, jclass cls, jobject ybuf, jobject cbuf, jint width, jint ystride,
        jint cstride, jint count, jintArray info, jint mode, jfloat focus, jfloat norm, jbyteArray out) {
    if (!swad_init) {
        return -1;
    }
    jint next = buffer_to_bytes(env, ybuf, out, 0);
    return next < 0 ? next : (buffer_to_bytes(env, cbuf, out, next) < 0 ? -2 : 0);
}

/* in and out may be the same array (BstAlgo works in place). */
JNIEXPORT jint JNICALL SWAD(nativeBstSwad3)(JNIEnv *env, jclass cls, jbyteArray in, jint width, jint height, jint ystride,
        jint count, jintArray size, jint swadW, jfloat focus, jfloat norm, jbyteArray out) {
    if (!swad_init) {
        return -1;
    }
    return pass_bytes(env, in, out);
}

JNIEXPORT jint JNICALL SWAD(nativeBstSwad2)(JNIEnv *env, jclass cls, jobject ybuf, jint width, jint height, jint ystride,
        jint count, jintArray size, jint swadW, jfloat focus, jfloat norm, jbyteArray out) {
    if (!swad_init) {
        return -1;
    }
    return buffer_to_bytes(env, ybuf, out, 0) < 0 ? -2 : 0;
}
