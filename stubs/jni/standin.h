/* Shared helpers of the JNI stand-ins for the bst filter libraries: handles, config-file checks, frame pass-through. */
#ifndef BST_STANDIN_H
#define BST_STANDIN_H

#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

/* Handles of the per-object libraries (PFR, DSLR) are slots 1..SLOTS-1; 0 means no object. */
#define SLOTS 256
static int slot_used[SLOTS];
static int slot_init[SLOTS];

static inline jlong slot_new(void) {
    for (int i = 1; i < SLOTS; i++) {
        if (__sync_bool_compare_and_swap(&slot_used[i], 0, 1)) {
            slot_init[i] = 0;
            return i;
        }
    }
    return 0;
}

static inline int slot_ok(jlong h) {
    return h > 0 && h < SLOTS && slot_used[h];
}

static inline int slot_delete(jlong h) {
    if (!slot_ok(h)) {
        return -1;
    }
    slot_init[h] = 0;
    slot_used[h] = 0;
    return 0;
}

/* 1 when path names an existing regular file. */
static inline int file_exists(JNIEnv *env, jstring path) {
    struct stat st;
    if (path == NULL) {
        return 0;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) {
        return 0;
    }
    int ok = stat(p, &st) == 0 && S_ISREG(st.st_mode);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok;
}

/* 1 when the array is non-empty and every path in it names an existing file. */
static inline int all_exist(JNIEnv *env, jobjectArray paths) {
    if (paths == NULL || (*env)->GetArrayLength(env, paths) == 0) {
        return 0;
    }
    for (jsize i = 0; i < (*env)->GetArrayLength(env, paths); i++) {
        jstring path = (jstring) (*env)->GetObjectArrayElement(env, paths, i);
        int ok = file_exists(env, path);
        (*env)->DeleteLocalRef(env, path);
        if (!ok) {
            return 0;
        }
    }
    return 1;
}

/* Leaves the frame as it is: copies in to out unless they are the same array (in place). */
static inline int pass_bytes(JNIEnv *env, jbyteArray in, jbyteArray out) {
    if (in == NULL) {
        return -2;
    }
    if (out == NULL || (*env)->IsSameObject(env, in, out)) {
        return 0;
    }
    jsize n = (*env)->GetArrayLength(env, in);
    jsize outLen = (*env)->GetArrayLength(env, out);
    if (outLen < n) {
        n = outLen;
    }
    jbyte *tmp = malloc(n > 0 ? n : 1);
    if (tmp == NULL) {
        return -3;
    }
    (*env)->GetByteArrayRegion(env, in, 0, n, tmp);
    (*env)->SetByteArrayRegion(env, out, 0, n, tmp);
    free(tmp);
    return 0;
}

/* Leaves the frame as it is: copies a direct buffer into another one unless both are the same. */
static inline int pass_buffers(JNIEnv *env, jobject in, jobject out) {
    void *src = in == NULL ? NULL : (*env)->GetDirectBufferAddress(env, in);
    if (src == NULL) {
        return -2;
    }
    if (out == NULL) {
        return 0;
    }
    void *dst = (*env)->GetDirectBufferAddress(env, out);
    if (dst == NULL) {
        return -2;
    }
    jlong n = (*env)->GetDirectBufferCapacity(env, in);
    jlong outCap = (*env)->GetDirectBufferCapacity(env, out);
    memmove(dst, src, outCap < n ? outCap : n);
    return 0;
}

/* Copies a direct buffer into out from offset on; returns the offset after it, or -2. */
static inline jint buffer_to_bytes(JNIEnv *env, jobject in, jbyteArray out, jint offset) {
    void *src = in == NULL ? NULL : (*env)->GetDirectBufferAddress(env, in);
    if (src == NULL || offset < 0) {
        return -2;
    }
    if (out == NULL) {
        return offset;
    }
    jlong n = (*env)->GetDirectBufferCapacity(env, in);
    jsize room = (*env)->GetArrayLength(env, out) - offset;
    if (n > room) {
        n = room;
    }
    if (n > 0) {
        (*env)->SetByteArrayRegion(env, out, offset, (jsize) n, (const jbyte *) src);
    }
    return offset + (jint) (n > 0 ? n : 0);
}

#endif
