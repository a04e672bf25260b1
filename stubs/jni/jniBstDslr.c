/* Stands in for the bst DSLR-look library (libjniBstDslr.so): checks its config, leaves frames as they are. */
#include "standin.h"

#define DSLR(name) Java_com_caltevan_dslr_BstDslrFilter_##name

JNIEXPORT jlong JNICALL DSLR(nativeCreateObj)(JNIEnv *env, jobject self, jlong old, jstring tag, jboolean logOn) {
    return slot_new();
}

JNIEXPORT jstring JNICALL DSLR(nativeGetVersion)(JNIEnv *env, jobject self, jlong h) {
    return (*env)->NewStringUTF(env, "dslr-standin-1.0");
}

/* Fails (-2) when a configuration file is absent. */
JNIEXPORT jint JNICALL DSLR(nativeBstDSLRInit)(JNIEnv *env, jobject self, jlong h, jobjectArray cfg, jint type, jint debug) {
    if (!slot_ok(h)) {
        return -1;
    }
    slot_init[h] = all_exist(env, cfg);
    return slot_init[h] ? 0 : -2;
}

JNIEXPORT jint JNICALL DSLR(nativeBstDSLRUnInit)(JNIEnv *env, jobject self, jlong h) {
    if (!slot_ok(h) || !slot_init[h]) {
        return -1;
    }
    slot_init[h] = 0;
    return 0;
}

JNIEXPORT jint JNICALL DSLR(nativeBstDSLRProcess)(JNIEnv *env, jobject self, jlong h, jobject in, jobject out,
        jint width, jint stride, jint height, jint count, jint type, jbyteArray info) {
    if (!slot_ok(h) || !slot_init[h]) {
        return -1;
    }
    return pass_buffers(env, in, out);
}

/* in and out may be the same array (BstAlgo works in place). */
JNIEXPORT jint JNICALL DSLR(nativeBstDSLRProcessBytes)(JNIEnv *env, jobject self, jlong h, jbyteArray in,
        jint width, jint stride, jint height, jint count, jint type, jbyteArray out) {
    if (!slot_ok(h) || !slot_init[h]) {
        return -1;
    }
    return pass_bytes(env, in, out);
}

JNIEXPORT jint JNICALL DSLR(nativeDeleteObj)(JNIEnv *env, jobject self, jlong h) {
    return slot_delete(h);
}
