/* Stand-in for the Live2D native library "live2d" behind com.telvifen.demo.JniBridgeJava's 16
 * natives. It draws nothing. What a tap needs of each bridge is kept under the bridge's uuid field;
 * nativeChangeScene loads the model file through the static JniBridgeJava.LoadFile. A tap
 * (touch ended near where it began, no drag between) on a loaded model past the valid time calls back
 * OnChangeMotionFromNative, a tap with no model onTransparentRegionFromNative, both with the uuid
 * given to nativeOnStart. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct State {
    jint key, uuid;
    int dragged;
    float downX, downY;
    jlong validTime;
    jsize modelSize;
    char scene[1024];
    struct State *next;
} State;

static State *states;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jint key_of(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    return (*env)->GetIntField(env, thiz, (*env)->GetFieldID(env, cls, "uuid", "I"));
}

/* The caller holds the lock. */
static State *state(JNIEnv *env, jobject thiz) {
    jint key = key_of(env, thiz);
    for (State *s = states; s; s = s->next)
        if (s->key == key) return s;
    State *s = calloc(1, sizeof(State));
    s->key = key;
    s->uuid = key;
    s->next = states;
    states = s;
    return s;
}

static void copy_string(JNIEnv *env, jstring str, char *out, size_t size) {
    out[0] = 0;
    if (!str) return;
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    strncpy(out, chars, size - 1);
    out[size - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, str, chars);
}

#define NATIVE(name, ...) JNIEXPORT void JNICALL Java_com_telvifen_demo_JniBridgeJava_##name(JNIEnv *env, jobject thiz, ##__VA_ARGS__)
#define NEAR(a, b) ((a) - (b) < 20.0f && (b) - (a) < 20.0f)
#define SET(stmt) do { pthread_mutex_lock(&lock); State *s = state(env, thiz); stmt; pthread_mutex_unlock(&lock); } while (0)

NATIVE(nativeOnPause) {}
NATIVE(nativeOnStart, jint uuid) { SET(s->uuid = uuid); }
NATIVE(nativeOnStop) {}
NATIVE(nativeOnSurfaceCreated) {}
NATIVE(nativeOnSurfaceChanged, jint width, jint height) {}
NATIVE(nativeOnDrawFrame) {}
NATIVE(nativeOnOpenglRelease) {}
NATIVE(nativeOnTouchesBegan, jfloat x, jfloat y) { SET(s->downX = x; s->downY = y; s->dragged = 0); }
NATIVE(nativeOnTouchesMoved, jfloat x, jfloat y) { SET(if (!NEAR(x, s->downX) || !NEAR(y, s->downY)) s->dragged = 1); }
NATIVE(nativeSetTranslate, jfloat x, jfloat y) {}
NATIVE(nativeSetScale, jfloat scale) {}
NATIVE(nativeSetValidTime, jlong endTime) { SET(s->validTime = endTime); }
NATIVE(nativeSetExcludeMotions, jstring excludes) {}

NATIVE(nativeOnDestroy) {
    jint key = key_of(env, thiz);
    pthread_mutex_lock(&lock);
    for (State **p = &states; *p; p = &(*p)->next) {
        if ((*p)->key == key) {
            State *gone = *p;
            *p = gone->next;
            free(gone);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

/* The model file is dir/config; a Java exception from LoadFile is left pending for the caller. */
NATIVE(nativeChangeScene, jstring dir, jstring config) {
    char d[512], c[512], path[1024];
    copy_string(env, dir, d, sizeof d);
    copy_string(env, config, c, sizeof c);
    size_t n = strlen(d);
    snprintf(path, sizeof path, "%s%s%s", d, (n && d[n - 1] != '/') ? "/" : "", c);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID load = (*env)->GetStaticMethodID(env, cls, "LoadFile", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, load, (*env)->NewStringUTF(env, path));
    if ((*env)->ExceptionCheck(env)) return;
    jsize size = bytes ? (*env)->GetArrayLength(env, bytes) : 0;
    SET(memcpy(s->scene, path, sizeof path); s->modelSize = size);
}

NATIVE(nativeOnTouchesEnded, jfloat x, jfloat y) {
    pthread_mutex_lock(&lock);
    State *s = state(env, thiz);
    int tap = !s->dragged && NEAR(x, s->downX) && NEAR(y, s->downY);
    jint uuid = s->uuid;
    jsize modelSize = s->modelSize;
    jlong validTime = s->validTime;
    char scene[1024];
    memcpy(scene, s->scene, sizeof scene);
    pthread_mutex_unlock(&lock);
    if (!tap) return;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    if (modelSize == 0) {
        (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "onTransparentRegionFromNative", "(I)V"), uuid);
        return;
    }
    jlong now = (*env)->CallStaticLongMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "GetElapsedRealtime", "()J"));
    if (now < validTime) return;
    (*env)->CallStaticVoidMethod(env, cls,
        (*env)->GetStaticMethodID(env, cls, "OnChangeMotionFromNative", "(ILjava/lang/String;Ljava/lang/String;FF)V"),
        uuid, (*env)->NewStringUTF(env, scene), (*env)->NewStringUTF(env, ""), x, y);
}
