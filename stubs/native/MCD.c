/*
 * Stand-in for the native 3D model renderer (libMCD), which is not rebuilt here. It draws
 * nothing: per handle it keeps what each native method of com.zenvatix.MCD is given, so that every
 * call has an effect that Get reads back, and it raises events on the view in MCD's mcdView.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct Entry {
    char *key;
    char *value;
    struct Entry *next;
} Entry;

typedef struct {
    char *model;   /* url of the open model, NULL when none is open */
    long frames;   /* frames drawn while a model was open */
    long created;  /* the last number handed out by Create */
    Entry *values; /* kept by Set, Create, InitDisplayAdapter and the camera calls */
    Entry *events; /* names registered by AddEventCallback */
} Renderer;

#define RENDERER(handle) ((Renderer *)(intptr_t)(handle))

static char *format(const char *fmt, ...) {
    va_list args;
    va_start(args, fmt);
    int size = vsnprintf(NULL, 0, fmt, args) + 1;
    va_end(args);
    char *text = malloc(size);
    va_start(args, fmt);
    vsnprintf(text, size, fmt, args);
    va_end(args);
    return text;
}

static char *text_of(JNIEnv *env, jstring string) {
    if (string == NULL) return strdup("");
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return copy;
}

/* Hands the text to Java and frees it. */
static jstring to_java(JNIEnv *env, char *text) {
    jstring string = (*env)->NewStringUTF(env, text ? text : "");
    free(text);
    return string;
}

/* A JSON string literal of the text. */
static char *quote(const char *text) {
    char *out = malloc(strlen(text) * 6 + 3), *p = out;
    *p++ = '"';
    for (; *text; text++) {
        unsigned char c = (unsigned char)*text;
        if (c == '"' || c == '\\') { *p++ = '\\'; *p++ = c; }
        else if (c < 0x20) p += sprintf(p, "\\u%04x", c);
        else *p++ = c;
    }
    *p++ = '"';
    *p = '\0';
    return out;
}

static Entry **find(Entry **list, const char *key) {
    while (*list && strcmp((*list)->key, key) != 0) list = &(*list)->next;
    return list;
}

/* Keeps value (taken over) under key; gives back the value it replaced, or NULL. */
static char *put(Entry **list, const char *key, char *value) {
    Entry **link = find(list, key);
    if (*link) {
        char *old = (*link)->value;
        (*link)->value = value;
        return old;
    }
    Entry *entry = malloc(sizeof(Entry));
    entry->key = strdup(key);
    entry->value = value;
    entry->next = NULL;
    *link = entry;
    return NULL;
}

/* Removes key; gives back its value, or NULL when it was not there. */
static char *take(Entry **list, const char *key) {
    Entry **link = find(list, key);
    Entry *entry = *link;
    if (!entry) return NULL;
    char *value = entry->value;
    *link = entry->next;
    free(entry->key);
    free(entry);
    return value;
}

static void clear(Entry **list) {
    while (*list) free(take(list, (*list)->key));
}

/* Calls onCallbackEvent(String) on MCD's mcdView with {"event": name, "value": value} when name
 * is registered; a view without that method gets none. */
static void raise_event(JNIEnv *env, jobject mcd, Renderer *r, const char *name, const char *value) {
    if (!*find(&r->events, name)) return;
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, mcd), "mcdView", "Landroid/opengl/GLSurfaceView;");
    jobject view = field ? (*env)->GetObjectField(env, mcd, field) : NULL;
    if (view == NULL) return;
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, view), "onCallbackEvent", "(Ljava/lang/String;)V");
    if (method == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    char *quoted = quote(name);
    (*env)->CallVoidMethod(env, view, method, to_java(env, format("{\"event\":%s,\"value\":%s}", quoted, value)));
    free(quoted);
}

/* The camera calls keep what they were given under "Camera". */
static jboolean camera(jlong mcd, char *json) {
    Renderer *r = RENDERER(mcd);
    if (!r) {
        free(json);
        return JNI_FALSE;
    }
    free(put(&r->values, "Camera", json));
    return JNI_TRUE;
}

static const char *boolean(jboolean value) {
    return value ? "true" : "false";
}

JNIEXPORT jlong JNICALL Java_com_zenvatix_MCD_CreateMCD(JNIEnv *env, jobject mcd) {
    return (jlong)(intptr_t)calloc(1, sizeof(Renderer));
}

JNIEXPORT void JNICALL Java_com_zenvatix_MCD_DestroyMCD(JNIEnv *env, jobject mcd, jlong handle) {
    Renderer *r = RENDERER(handle);
    if (!r) return;
    clear(&r->values);
    clear(&r->events);
    free(r->model);
    free(r);
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_InitDisplayAdapter(JNIEnv *env, jobject mcd, jlong handle,
        jstring name, jstring url, jstring appkey, jstring role) {
    Renderer *r = RENDERER(handle);
    if (!r) return JNI_FALSE;
    char *parts[4] = {text_of(env, name), text_of(env, url), text_of(env, appkey), text_of(env, role)};
    for (int i = 0; i < 4; i++) {
        char *quoted = quote(parts[i]);
        free(parts[i]);
        parts[i] = quoted;
    }
    free(put(&r->values, "DisplayAdapter", format("{\"name\":%s,\"url\":%s,\"appkey\":%s,\"role\":%s}",
            parts[0], parts[1], parts[2], parts[3])));
    for (int i = 0; i < 4; i++) free(parts[i]);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_OpenModel(JNIEnv *env, jobject mcd, jlong handle, jstring url) {
    Renderer *r = RENDERER(handle);
    char *model = text_of(env, url);
    if (!r || !*model) {
        free(model);
        return JNI_FALSE;
    }
    free(r->model);
    r->model = model;
    char *value = quote(model);
    raise_event(env, mcd, r, "OpenModel", value);
    free(value);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_CloseModel(JNIEnv *env, jobject mcd, jlong handle, jstring url) {
    Renderer *r = RENDERER(handle);
    char *model = text_of(env, url);
    jboolean closed = r && r->model && strcmp(r->model, model) == 0;
    if (closed) {
        free(r->model);
        r->model = NULL;
        char *value = quote(model);
        raise_event(env, mcd, r, "CloseModel", value);
        free(value);
    }
    free(model);
    return closed;
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_Update(JNIEnv *env, jobject mcd, jlong handle) {
    Renderer *r = RENDERER(handle);
    if (!r || !r->model) return JNI_FALSE;
    r->frames++;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_MotionMove(JNIEnv *env, jobject mcd, jlong handle,
        jshort screenX, jshort screenY, jshort movX, jshort movY, jshort screenWidth) {
    return camera(handle, format("{\"call\":\"MotionMove\",\"args\":[%d,%d,%d,%d,%d]}",
            screenX, screenY, movX, movY, screenWidth));
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_MotionMoveTo(JNIEnv *env, jobject mcd, jlong handle,
        jfloat posX, jfloat posY, jfloat posZ, jfloat angleX, jfloat angleY, jfloat angleZ, jboolean animate) {
    return camera(handle, format("{\"call\":\"MotionMoveTo\",\"args\":[%g,%g,%g,%g,%g,%g,%s]}",
            posX, posY, posZ, angleX, angleY, angleZ, boolean(animate)));
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_MotionRotate(JNIEnv *env, jobject mcd, jlong handle,
        jshort deltaX, jshort deltaY, jboolean animate) {
    return camera(handle, format("{\"call\":\"MotionRotate\",\"args\":[%d,%d,%s]}", deltaX, deltaY, boolean(animate)));
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_MotionRotateByAngle(JNIEnv *env, jobject mcd, jlong handle,
        jshort dirX, jshort dirY, jfloat angle) {
    return camera(handle, format("{\"call\":\"MotionRotateByAngle\",\"args\":[%d,%d,%g]}", dirX, dirY, angle));
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_MotionRotateAroundPoint(JNIEnv *env, jobject mcd, jlong handle,
        jshort screenX, jshort screenY, jfloat posX, jfloat posY, jfloat posZ) {
    return camera(handle, format("{\"call\":\"MotionRotateAroundPoint\",\"args\":[%d,%d,%g,%g,%g]}",
            screenX, screenY, posX, posY, posZ));
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_CommitCameraChanges(JNIEnv *env, jobject mcd, jlong handle, jint deltaFPS) {
    return camera(handle, format("{\"call\":\"CommitCameraChanges\",\"args\":[%d]}", deltaFPS));
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_GoHome(JNIEnv *env, jobject mcd, jlong handle, jboolean animate) {
    return camera(handle, format("{\"call\":\"GoHome\",\"args\":[%s]}", boolean(animate)));
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_Fit(JNIEnv *env, jobject mcd, jlong handle, jboolean animate) {
    return camera(handle, format("{\"call\":\"Fit\",\"args\":[%s]}", boolean(animate)));
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_FitToScreenBox(JNIEnv *env, jobject mcd, jlong handle,
        jshort left, jshort top, jshort right, jshort bottom, jfloat x, jfloat y, jfloat z, jfloat alpha, jfloat beta,
        jboolean animate) {
    return camera(handle, format("{\"call\":\"FitToScreenBox\",\"args\":[%d,%d,%d,%d,%g,%g,%g,%g,%g,%s]}",
            left, top, right, bottom, x, y, z, alpha, beta, boolean(animate)));
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_FitToRange(JNIEnv *env, jobject mcd, jlong handle,
        jstring range, jboolean animate) {
    char *text = text_of(env, range), *quoted = quote(text);
    jboolean done = camera(handle, format("{\"call\":\"FitToRange\",\"args\":[%s,%s]}", quoted, boolean(animate)));
    free(text);
    free(quoted);
    return done;
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_AddEventCallback(JNIEnv *env, jobject mcd, jlong handle, jstring event) {
    Renderer *r = RENDERER(handle);
    if (!r) return JNI_FALSE;
    char *name = text_of(env, event);
    free(put(&r->events, name, strdup("")));
    free(name);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_RemoveEventCallback(JNIEnv *env, jobject mcd, jlong handle, jstring event) {
    Renderer *r = RENDERER(handle);
    if (!r) return JNI_FALSE;
    char *name = text_of(env, event);
    free(take(&r->events, name));
    free(name);
    return JNI_TRUE;
}

/* Writes a solid-colour binary PPM of the size in the last "Viewport" set. */
JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_Snapshot(JNIEnv *env, jobject mcd, jlong handle, jstring path) {
    Renderer *r = RENDERER(handle);
    if (!r) return JNI_FALSE;
    int width = 1, height = 1;
    Entry *viewport = *find(&r->values, "Viewport");
    if (viewport) {
        const char *w = strstr(viewport->value, "\"width\":"), *h = strstr(viewport->value, "\"height\":");
        if (w) width = atoi(w + 8);
        if (h) height = atoi(h + 9);
    }
    char *file = text_of(env, path);
    FILE *out = fopen(file, "wb");
    free(file);
    if (!out) return JNI_FALSE;
    fprintf(out, "P6\n%d %d\n255\n", width, height);
    for (long i = 0; i < (long)width * height; i++) fwrite("\x30\x60\x90", 1, 3, out);
    return fclose(out) == 0;
}

JNIEXPORT jstring JNICALL Java_com_zenvatix_MCD_Locate(JNIEnv *env, jobject mcd, jlong handle, jshort x, jshort y) {
    if (!RENDERER(handle)) return to_java(env, NULL);
    return to_java(env, format("{\"x\":%d,\"y\":%d}", x, y));
}

static char *locate_by_json(JNIEnv *env, jstring options) {
    char *text = text_of(env, options), *quoted = quote(text);
    char *result = format("{\"options\":%s}", quoted);
    free(text);
    free(quoted);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_zenvatix_MCD_LocateByJson(JNIEnv *env, jobject mcd, jlong handle, jstring options) {
    if (!RENDERER(handle)) return to_java(env, NULL);
    return to_java(env, locate_by_json(env, options));
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_LocateAsync(JNIEnv *env, jobject mcd, jlong handle, jstring options) {
    Renderer *r = RENDERER(handle);
    if (!r) return JNI_FALSE;
    char *result = locate_by_json(env, options);
    raise_event(env, mcd, r, "LocateAsync", result);
    free(result);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_zenvatix_MCD_Create(JNIEnv *env, jobject mcd, jlong handle, jstring targetPath, jstring json) {
    Renderer *r = RENDERER(handle);
    if (!r) return to_java(env, NULL);
    char *path = text_of(env, targetPath);
    char *key = format("%s/%ld", path, ++r->created);
    free(put(&r->values, key, text_of(env, json)));
    free(path);
    return to_java(env, key);
}

JNIEXPORT jstring JNICALL Java_com_zenvatix_MCD_Destroy(JNIEnv *env, jobject mcd, jlong handle, jstring targetPath, jstring guid) {
    Renderer *r = RENDERER(handle);
    if (!r) return to_java(env, NULL);
    char *key = text_of(env, guid);
    char *json = take(&r->values, key);
    free(key);
    return to_java(env, json);
}

JNIEXPORT jstring JNICALL Java_com_zenvatix_MCD_Set(JNIEnv *env, jobject mcd, jlong handle, jstring target, jstring value) {
    Renderer *r = RENDERER(handle);
    if (!r) return to_java(env, NULL);
    char *key = text_of(env, target);
    char *old = put(&r->values, key, text_of(env, value));
    free(key);
    return to_java(env, old);
}

/* "Frames" reads the number of frames drawn; any other target, the value kept under it. */
JNIEXPORT jstring JNICALL Java_com_zenvatix_MCD_Get(JNIEnv *env, jobject mcd, jlong handle, jstring target, jstring prop) {
    Renderer *r = RENDERER(handle);
    if (!r) return to_java(env, NULL);
    char *key = text_of(env, target);
    Entry *entry = *find(&r->values, key);
    char *value = strcmp(key, "Frames") == 0 ? format("%ld", r->frames) : entry ? strdup(entry->value) : NULL;
    free(key);
    return to_java(env, value);
}

JNIEXPORT jboolean JNICALL Java_com_zenvatix_MCD_Reset(JNIEnv *env, jobject mcd, jlong handle, jstring target, jstring prop) {
    Renderer *r = RENDERER(handle);
    if (!r) return JNI_FALSE;
    char *key = text_of(env, target);
    char *old = take(&r->values, key);
    jboolean removed = old != NULL;
    free(key);
    free(old);
    return removed;
}
