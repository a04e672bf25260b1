/* Stands in for the bst zoom super-resolution library (libjniBstZoomSR.so): checks config and model, resamples NV21 by nearest neighbour. */
#include "standin.h"

#define ZOOM(name) Java_com_caltevan_BstZoomSRFilter_##name

static int zoom_init;

/*
 * Resamples an NV21 frame (Y plane, then interleaved VU plane at half height, both with the given stride).
 * The positions follow BstAlgo's call: input stride, width, height, then output stride, width, height.
 */
static jint resample(const jbyte *in, jlong inLen, jbyte *out, jlong outLen,
        jint inStride, jint inW, jint inH, jint outStride, jint outW, jint outH) {
    if (inW <= 0 || inH <= 0 || outW <= 0 || outH <= 0 || inStride < inW || outStride < outW) {
        return -3;
    }
    if ((jlong) inStride * inH * 3 / 2 > inLen || (jlong) outStride * outH * 3 / 2 > outLen) {
        return -4;
    }
    for (jint y = 0; y < outH; y++) {
        const jbyte *row = in + (jlong) (y * (jlong) inH / outH) * inStride;
        for (jint x = 0; x < outW; x++) {
            out[(jlong) y * outStride + x] = row[x * (jlong) inW / outW];
        }
    }
    const jbyte *inVu = in + (jlong) inStride * inH;
    jbyte *outVu = out + (jlong) outStride * outH;
    for (jint y = 0; y < outH / 2; y++) {
        const jbyte *row = inVu + (jlong) (y * (jlong) (inH / 2) / (outH / 2)) * inStride;
        for (jint x = 0; x < outW / 2; x++) {
            jlong sx = 2 * (x * (jlong) (inW / 2) / (outW / 2));
            outVu[(jlong) y * outStride + 2 * x] = row[sx];
            outVu[(jlong) y * outStride + 2 * x + 1] = row[sx + 1];
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL ZOOM(nativeBstZoomSR)(JNIEnv *env, jclass cls, jobject input, jobject output, jint inStride,
        jint inW, jint inH, jint outStride, jint outW, jint outH, jint scale, jint iso, jint exp) {
    if (!zoom_init) {
        return -1;
    }
    jbyte *in = input == NULL ? NULL : (*env)->GetDirectBufferAddress(env, input);
    jbyte *out = output == NULL ? NULL : (*env)->GetDirectBufferAddress(env, output);
    if (in == NULL || out == NULL || in == out) {
        return -2;
    }
    return resample(in, (*env)->GetDirectBufferCapacity(env, input), out, (*env)->GetDirectBufferCapacity(env, output),
            inStride, inW, inH, outStride, outW, outH);
}

/* Works on copies, so input and output may even be the same array. */
JNIEXPORT jint JNICALL ZOOM(nativeBstZoomSRBytes)(JNIEnv *env, jclass cls, jbyteArray input, jbyteArray output, jint inStride,
        jint inW, jint inH, jint outStride, jint outW, jint outH, jint scale, jint iso, jint exp) {
    if (!zoom_init) {
        return -1;
    }
    if (input == NULL || output == NULL) {
        return -2;
    }
    jsize inLen = (*env)->GetArrayLength(env, input);
    jsize outLen = (*env)->GetArrayLength(env, output);
    jbyte *in = malloc(inLen > 0 ? inLen : 1);
    jbyte *out = malloc(outLen > 0 ? outLen : 1);
    jint ret = -5;
    if (in != NULL && out != NULL) {
        (*env)->GetByteArrayRegion(env, input, 0, inLen, in);
        ret = resample(in, inLen, out, outLen, inStride, inW, inH, outStride, outW, outH);
        if (ret == 0) {
            (*env)->SetByteArrayRegion(env, output, 0, outLen, out);
        }
    }
    free(in);
    free(out);
    return ret;
}

/* "" until init succeeded. */
JNIEXPORT jstring JNICALL ZOOM(nativeGetVersion)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, zoom_init ? "zoomsr-standin-1.0" : "");
}

/* Fails (-2) when the configuration or the model file is absent. */
JNIEXPORT jint JNICALL ZOOM(nativeBstZoomSRInit)(JNIEnv *env, jclass cls, jobjectArray cfg) {
    zoom_init = all_exist(env, cfg);
    return zoom_init ? 0 : -2;
}

JNIEXPORT jboolean JNICALL ZOOM(nativeBstZoomSRUninit)(JNIEnv *env, jclass cls) {
    if (!zoom_init) {
        return JNI_FALSE;
    }
    zoom_init = 0;
    return JNI_TRUE;
}
