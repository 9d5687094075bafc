/* Stand-in for the native library "app_widget" behind com.lansabex.xxzj.utils.ExternalImage: hands
 * out a zeroed pixel buffer the size of the bitmap (Bitmap.getByteCount()), one per bitmap, and
 * frees it on release. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct Buffer {
    jweak bitmap;
    void *pixels;
    struct Buffer *next;
} Buffer;

static Buffer *buffers;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* 0 for a null bitmap or when no memory is left. */
JNIEXPORT jlong JNICALL Java_com_lansabex_xxzj_utils_ExternalImage_getBitmapPixelsPtr(JNIEnv *env, jobject thiz, jobject bitmap) {
    (void) thiz;
    if (!bitmap) return 0;
    pthread_mutex_lock(&lock);
    for (Buffer *b = buffers; b; b = b->next) {
        if ((*env)->IsSameObject(env, b->bitmap, bitmap)) {
            pthread_mutex_unlock(&lock);
            return (jlong) (intptr_t) b->pixels;
        }
    }
    pthread_mutex_unlock(&lock);
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jint size = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getByteCount", "()I"));
    if ((*env)->ExceptionCheck(env)) return 0;
    Buffer *b = malloc(sizeof(Buffer));
    void *pixels = calloc(size > 0 ? (size_t) size : 1, 1);
    if (!b || !pixels) {
        free(b);
        free(pixels);
        return 0;
    }
    b->bitmap = (*env)->NewWeakGlobalRef(env, bitmap);
    b->pixels = pixels;
    pthread_mutex_lock(&lock);
    b->next = buffers;
    buffers = b;
    pthread_mutex_unlock(&lock);
    return (jlong) (intptr_t) pixels;
}

JNIEXPORT void JNICALL Java_com_lansabex_xxzj_utils_ExternalImage_releaseBitmapPixels(JNIEnv *env, jobject thiz, jobject bitmap) {
    (void) thiz;
    if (!bitmap) return;
    pthread_mutex_lock(&lock);
    for (Buffer **p = &buffers; *p; p = &(*p)->next) {
        if ((*env)->IsSameObject(env, (*p)->bitmap, bitmap)) {
            Buffer *gone = *p;
            *p = gone->next;
            (*env)->DeleteWeakGlobalRef(env, gone->bitmap);
            free(gone->pixels);
            free(gone);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}
