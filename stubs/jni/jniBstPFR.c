/* Stands in for the bst purple-fringe-removal library (libjniBstPFR.so): checks its config, leaves frames as they are. */
#include "standin.h"

#define PFR(name) Java_com_caltevan_bstPurpleFringeRemove_BstPFRFilter_##name

JNIEXPORT jlong JNICALL PFR(nativeCreateObj)(JNIEnv *env, jobject self, jlong old, jstring name, jboolean logOn) {
    return slot_new();
}

/* Fails (-2) when a configuration file is absent. */
JNIEXPORT jint JNICALL PFR(nativeBstPFRInit)(JNIEnv *env, jobject self, jlong h, jobjectArray cfg) {
    if (!slot_ok(h)) {
        return -1;
    }
    slot_init[h] = all_exist(env, cfg);
    return slot_init[h] ? 0 : -2;
}

JNIEXPORT jint JNICALL PFR(nativeDeleteObj)(JNIEnv *env, jobject self, jlong h) {
    return slot_delete(h);
}

JNIEXPORT jint JNICALL PFR(nativeBstPFRProcess)(JNIEnv *env, jobject self, jlong h, jobject in, jobject out,
        jint width, jint height, jint stride, jint inType, jint outType, jint mode, jbyteArray dump, jint len, jint blen) {
    if (!slot_ok(h) || !slot_init[h]) {
        return -1;
    }
    return pass_buffers(env, in, out);
}

/* In place: the frame is left as it is, so the array is never pinned. */
JNIEXPORT jint JNICALL PFR(nativeBstPFRProcessBytes)(JNIEnv *env, jobject self, jlong h, jbyteArray in,
        jint width, jint height, jint stride, jint inType, jint outType, jint mode, jbyteArray dump, jint len, jint blen) {
    if (!slot_ok(h) || !slot_init[h]) {
        return -1;
    }
    return in == NULL ? -2 : 0;
}

JNIEXPORT jint JNICALL PFR(nativeBstPFRUnInit)(JNIEnv *env, jobject self, jlong h) {
    if (!slot_ok(h) || !slot_init[h]) {
        return -1;
    }
    slot_init[h] = 0;
    return 0;
}

JNIEXPORT jstring JNICALL PFR(nativeGetVersion)(JNIEnv *env, jobject self, jlong h) {
    return (*env)->NewStringUTF(env, "pfr-standin-1.0");
}
