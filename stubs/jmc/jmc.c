/*
 * Stand-in for the native library `jmc`. On its original platform `jmc` wraps DirectShow and the
 * Flash player's control; neither exists here and neither is rebuilt. This plain stand-in lets the
 * project's own Java code (DShowEngine and FlashPlayer) run, and computes its answers from the
 * media file that it is given:
 * - DirectShow side: WAV and AVI files recognised by their RIFF headers, their tracks, duration and
 *   INFO metadata; a media clock paced by a thread of its own, which hands Java the frames of
 *   uncompressed 24-bit AVI video (black frames for other encodings) and the end of the media.
 *   Nothing is decoded or played: there is no sound and no native window.
 * - Flash side: the movie size read from an uncompressed SWF header, a play flag, and blank frames
 *   in the background colour; no movie is rendered.
 */
#include <jni.h>

#include <fcntl.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

/* DShowEngine's constants */
#define CONTAINER_AVI 1
#define CONTAINER_WAV 7
#define TYPE_VIDEO 0
#define TYPE_AUDIO 1
#define RENDER_LIGHTWEIGHT 1
#define METATYPE_STRING 3
#define EVENT_END_OF_MEDIA 101
#define EVENT_REPEAT 102
#define EVENT_CONTENT_UPDATED 121
/* AM_SEEKING flags: absolute, forwards, backwards, current position, stop position, duration */
#define SEEKING_CAPS 0x3F
/* FlashPlayer's events */
#define FLASH_CONTENT_UPDATED 1
#define FLASH_READY_STATE_CHANGED 2

#define UNITS 10000000.0 /* DShowEngine's time units (100 ns) per second */
#define MAX_TRACKS 16
#define MAX_META 64

typedef struct {
    int type;            /* TYPE_VIDEO or TYPE_AUDIO */
    int stream;          /* AVI stream number, for the movi chunk ids */
    char guid[40];       /* media subtype GUID */
    int channels, width, height, bottomUp, rgb24;
    double rate;         /* frames per second, or samples per second */
} Track;

typedef struct {
    char key[5];
    const unsigned char *text;
    size_t len;
} Meta;

/* A DirectShow engine or a Flash player; both live in one list under one lock. */
typedef struct Obj {
    jlong id;
    struct Obj *next;
    int refs;            /* the list's, and one per running pacing thread */
    pthread_cond_t cond; /* wakes the pacing thread */
    /* the source */
    unsigned char *map;
    size_t mapLen;
    int container;
    jlong duration;
    Track tracks[MAX_TRACKS];
    int trackCount;
    Meta meta[MAX_META];
    int metaCount;
    int video;           /* index of the first video track, or -1 */
    const unsigned char **frames;
    uint32_t *frameLen;
    int frameCount, frameCap;
    /* the media clock */
    int running;
    unsigned gen;        /* changes whenever the pacing thread must stop */
    jlong base;          /* position at baseWall */
    double baseWall;
    double rate;
    jlong start, stop;
    int repeat;
    float volume;
    /* window values, only kept */
    int hasParent, x, y, w, h, visible;
    /* Flash */
    int windowless, loaded, scaleMode, bgColor, hasSize, movieWidth, movieHeight;
} Obj;

static JavaVM *jvm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Obj *objects;
static jlong lastId;

static jmethodID addTrackID, addMetaID, mediaEventID, trackEventID, flashEventID;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    jvm = vm;
    return JNI_VERSION_1_6;
}

static uint32_t le32(const unsigned char *p)
{
    return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24;
}

static uint16_t le16(const unsigned char *p)
{
    return p[0] | p[1] << 8;
}

static double now(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* Called with the lock held. */
static Obj *find(jlong id)
{
    Obj *o;
    for (o = objects; o != NULL && o->id != id; o = o->next)
        ;
    return o;
}

static jlong create(void)
{
    Obj *o = calloc(1, sizeof(Obj));
    pthread_condattr_t attr;
    if (o == NULL)
        return 0;
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&o->cond, &attr);
    pthread_condattr_destroy(&attr);
    o->refs = 1;
    o->video = -1;
    o->rate = 1.0;
    o->volume = 1.0f;
    o->bgColor = 0xFF000000;
    pthread_mutex_lock(&lock);
    o->id = ++lastId;
    o->next = objects;
    objects = o;
    pthread_mutex_unlock(&lock);
    return o->id;
}

static void unload(Obj *o)
{
    if (o->map != NULL)
        munmap(o->map, o->mapLen);
    free(o->frames);
    free(o->frameLen);
    o->map = NULL;
    o->frames = NULL;
    o->frameLen = NULL;
    o->frameCount = o->frameCap = 0;
    o->container = 0;
    o->duration = 0;
    o->trackCount = o->metaCount = 0;
    o->video = -1;
}

/* Called with the lock held; answers whether the last reference is gone. */
static int release(Obj *o)
{
    return --o->refs == 0;
}

static void destroy(Obj *o)
{
    unload(o);
    pthread_cond_destroy(&o->cond);
    free(o);
}

static void finalize(jlong id)
{
    Obj **p, *o = NULL;
    int gone = 0;
    pthread_mutex_lock(&lock);
    for (p = &objects; *p != NULL; p = &(*p)->next) {
        if ((*p)->id == id) {
            o = *p;
            *p = o->next;
            o->running = 0;
            o->gen++;
            pthread_cond_signal(&o->cond);
            gone = release(o);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (gone)
        destroy(o);
}

/* The path of a file: URI ("file:/path", "file:///path"), %XX escapes decoded; NULL otherwise. */
static char *uriPath(JNIEnv *env, jstring juri)
{
    const char *uri = (*env)->GetStringUTFChars(env, juri, NULL);
    const char *p;
    char *path = NULL, *q;
    if (uri == NULL)
        return NULL;
    if (strncmp(uri, "file:", 5) == 0) {
        p = uri + 5;
        if (strncmp(p, "//", 2) == 0)
            p = strchr(p + 2, '/');
        if (p != NULL && (path = malloc(strlen(p) + 1)) != NULL) {
            for (q = path; *p != '\0'; p++) {
                unsigned int c;
                if (*p == '%' && sscanf(p + 1, "%2x", &c) == 1) {
                    *q++ = (char)c;
                    p += 2;
                } else {
                    *q++ = *p;
                }
            }
            *q = '\0';
        }
    }
    (*env)->ReleaseStringUTFChars(env, juri, uri);
    return path;
}

static int mapFile(const char *path, unsigned char **map, size_t *len)
{
    struct stat st;
    void *m;
    int fd = open(path, O_RDONLY);
    if (fd < 0)
        return 0;
    if (fstat(fd, &st) != 0 || st.st_size < 12) {
        close(fd);
        return 0;
    }
    m = mmap(NULL, st.st_size, PROT_READ, MAP_PRIVATE, fd, 0);
    close(fd);
    if (m == MAP_FAILED)
        return 0;
    *map = m;
    *len = st.st_size;
    return 1;
}

/* ---- RIFF parsing ---- */

/* Walks the chunks in [p, end), calling fn with each chunk's id, body and size. */
typedef void (*ChunkFn)(Obj *o, const unsigned char *id, const unsigned char *body, uint32_t size);

static void walk(Obj *o, const unsigned char *p, const unsigned char *end, ChunkFn fn)
{
    while (end - p >= 8) {
        uint32_t size = le32(p + 4);
        if (size > (uint32_t)(end - p - 8))
            size = end - p - 8;
        fn(o, p, p + 8, size);
        p += 8 + size + (size & 1);
    }
}

static void infoChunk(Obj *o, const unsigned char *id, const unsigned char *body, uint32_t size)
{
    Meta *m;
    if (o->metaCount == MAX_META)
        return;
    m = &o->meta[o->metaCount++];
    memcpy(m->key, id, 4);
    m->key[4] = '\0';
    m->text = body;
    m->len = strnlen((const char *)body, size);
}

static int isList(const unsigned char *id, const unsigned char *body, uint32_t size, const char *type)
{
    return memcmp(id, "LIST", 4) == 0 && size >= 4 && memcmp(body, type, 4) == 0;
}

static Track *addTrack(Obj *o, int type)
{
    Track *t;
    if (o->trackCount == MAX_TRACKS)
        return NULL;
    t = &o->tracks[o->trackCount++];
    memset(t, 0, sizeof(Track));
    t->type = type;
    return t;
}

/* WAVEFORMATEX at p: an audio track. */
static void audioTrack(Obj *o, const unsigned char *p, uint32_t size, int stream)
{
    Track *t;
    if (size < 16 || (t = addTrack(o, TYPE_AUDIO)) == NULL)
        return;
    t->stream = stream;
    sprintf(t->guid, "%08X-0000-0010-8000-00AA00389B71", le16(p));
    t->channels = le16(p + 2);
    t->rate = le32(p + 4);
}

static uint32_t wavBytesPerSec, wavDataSize; /* used while parsing, under the lock */

static void wavChunk(Obj *o, const unsigned char *id, const unsigned char *body, uint32_t size)
{
    if (memcmp(id, "fmt ", 4) == 0 && size >= 16) {
        audioTrack(o, body, size, 0);
        wavBytesPerSec = le32(body + 8);
    } else if (memcmp(id, "data", 4) == 0) {
        wavDataSize = size;
    } else if (isList(id, body, size, "INFO")) {
        walk(o, body + 4, body + size, infoChunk);
    }
}

static uint32_t aviUsPerFrame, aviFrames;
static int aviStreams;

/* strh and strf of one stream */
static void strlChunk(Obj *o, const unsigned char *id, const unsigned char *body, uint32_t size)
{
    static const unsigned char *strh;
    if (memcmp(id, "strh", 4) == 0 && size >= 36) {
        strh = body;
    } else if (memcmp(id, "strf", 4) == 0 && strh != NULL) {
        if (memcmp(strh, "vids", 4) == 0 && size >= 20) {
            Track *t = addTrack(o, TYPE_VIDEO);
            uint32_t scale = le32(strh + 20), compression = le32(body + 16);
            int32_t height = (int32_t)le32(body + 8);
            if (t != NULL) {
                t->stream = aviStreams;
                t->width = (int32_t)le32(body + 4);
                t->height = height < 0 ? -height : height;
                t->bottomUp = height > 0;
                t->rgb24 = compression == 0 && le16(body + 14) == 24;
                t->rate = scale != 0 ? (double)le32(strh + 24) / scale : 0.0;
                if (t->rgb24)
                    strcpy(t->guid, "E436EB7D-524F-11CE-9F53-0020AF0BA770");
                else
                    sprintf(t->guid, "%08X-0000-0010-8000-00AA00389B71", compression);
                if (o->video < 0)
                    o->video = o->trackCount - 1;
            }
        } else if (memcmp(strh, "auds", 4) == 0) {
            audioTrack(o, body, size, aviStreams);
        }
        strh = NULL;
    }
}

static void hdrlChunk(Obj *o, const unsigned char *id, const unsigned char *body, uint32_t size)
{
    if (memcmp(id, "avih", 4) == 0 && size >= 20) {
        aviUsPerFrame = le32(body);
        aviFrames = le32(body + 16);
    } else if (isList(id, body, size, "strl")) {
        walk(o, body + 4, body + size, strlChunk);
        aviStreams++;
    } else if (isList(id, body, size, "INFO")) {
        walk(o, body + 4, body + size, infoChunk);
    }
}

/* The data chunks of the first video track: "NNdb" or "NNdc", NN its stream number. */
static void moviChunk(Obj *o, const unsigned char *id, const unsigned char *body, uint32_t size)
{
    if (memcmp(id, "LIST", 4) == 0 && size >= 4) {
        walk(o, body + 4, body + size, moviChunk);
    } else if (o->video >= 0 && (memcmp(id + 2, "db", 2) == 0 || memcmp(id + 2, "dc", 2) == 0)
               && (id[0] - '0') * 10 + (id[1] - '0') == o->tracks[o->video].stream) {
        if (o->frameCount == o->frameCap) {
            int cap = o->frameCap ? 2 * o->frameCap : 64;
            const unsigned char **frames = realloc(o->frames, cap * sizeof(*frames));
            uint32_t *lens = frames ? realloc(o->frameLen, cap * sizeof(*lens)) : NULL;
            if (frames != NULL)
                o->frames = frames;
            if (lens == NULL)
                return;
            o->frameLen = lens;
            o->frameCap = cap;
        }
        o->frames[o->frameCount] = body;
        o->frameLen[o->frameCount++] = size;
    }
}

static void aviChunk(Obj *o, const unsigned char *id, const unsigned char *body, uint32_t size)
{
    if (isList(id, body, size, "hdrl"))
        walk(o, body + 4, body + size, hdrlChunk);
    else if (isList(id, body, size, "INFO"))
        walk(o, body + 4, body + size, infoChunk);
    else if (isList(id, body, size, "movi"))
        walk(o, body + 4, body + size, moviChunk);
}

/* Recognises the mapped file by its header; answers whether it is a WAV or AVI file. */
static int parse(Obj *o)
{
    const unsigned char *m = o->map;
    const unsigned char *end = m + o->mapLen;
    if (memcmp(m, "RIFF", 4) != 0)
        return 0;
    if ((size_t)le32(m + 4) + 8 < o->mapLen)
        end = m + le32(m + 4) + 8;
    if (memcmp(m + 8, "WAVE", 4) == 0) {
        wavBytesPerSec = wavDataSize = 0;
        walk(o, m + 12, end, wavChunk);
        if (o->trackCount == 0 || wavBytesPerSec == 0)
            return 0;
        o->container = CONTAINER_WAV;
        o->duration = (jlong)wavDataSize * (jlong)UNITS / wavBytesPerSec;
        return 1;
    }
    if (memcmp(m + 8, "AVI ", 4) == 0) {
        aviUsPerFrame = aviFrames = 0;
        aviStreams = 0;
        walk(o, m + 12, end, aviChunk);
        o->container = CONTAINER_AVI;
        o->duration = (jlong)aviFrames * aviUsPerFrame * 10;
        return 1;
    }
    return 0;
}

/* ---- the media clock ---- */

/* Called with the lock held. */
static jlong position(Obj *o)
{
    jlong p = o->base;
    if (o->running)
        p += (jlong)((now() - o->baseWall) * UNITS * o->rate);
    return p < o->stop ? p : o->stop;
}

static void setPosition(Obj *o, jlong p)
{
    o->base = p;
    o->baseWall = now();
    pthread_cond_signal(&o->cond);
}

static int frameAt(Obj *o, jlong p)
{
    int f = (int)(p / UNITS * o->tracks[o->video].rate);
    if (f >= o->frameCount)
        f = o->frameCount - 1;
    return f < 0 ? 0 : f;
}

/* Frame f of the video track as BGR rows, top-down, padded to 4 bytes; black unless RGB24. */
static jbyte *copyFrame(Obj *o, int f, int *rowBytes)
{
    Track *t = &o->tracks[o->video];
    int row = (t->width * 3 + 3) & ~3, y;
    jbyte *buf = calloc((size_t)row * t->height + 1, 1);
    *rowBytes = row;
    if (buf == NULL || !t->rgb24 || f >= o->frameCount)
        return buf;
    for (y = 0; y < t->height && (uint32_t)(y + 1) * row <= o->frameLen[f]; y++)
        memcpy(buf + (size_t)(t->bottomUp ? t->height - 1 - y : y) * row,
               o->frames[f] + (size_t)y * row, row);
    return buf;
}

static void clearException(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

typedef struct {
    Obj *o;
    unsigned gen;
    jobject player;
} Pacer;

/* Paces the clock while started: frames to the video track, end of media or repeat at the stop
 * time. It calls into Java with no lock held. */
static void *pace(void *arg)
{
    Pacer *pc = arg;
    Obj *o = pc->o;
    JNIEnv *env;
    int last = -1, gone;
    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL) != JNI_OK)
        env = NULL;
    pthread_mutex_lock(&lock);
    while (env != NULL && o->running && o->gen == pc->gen) {
        jlong p = position(o), eventTime = o->stop;
        int event = 0, frame = -1, rowBytes = 0, track = o->video, width = 0, height = 0;
        jbyte *data = NULL;
        if (p >= o->stop) {
            if (o->repeat) {
                event = EVENT_REPEAT;
                setPosition(o, o->start);
                p = o->start;
                last = -1;
            } else {
                event = EVENT_END_OF_MEDIA;
                setPosition(o, o->stop);
                o->running = 0;
            }
        }
        if (o->running && track >= 0 && (frame = frameAt(o, p)) != last) {
            last = frame;
            data = copyFrame(o, frame, &rowBytes);
            width = o->tracks[track].width;
            height = o->tracks[track].height;
        }
        if (event != 0 || data != NULL) {
            pthread_mutex_unlock(&lock);
            if (event != 0) {
                (*env)->CallVoidMethod(env, pc->player, mediaEventID, event, eventTime);
                clearException(env);
            }
            if (data != NULL) {
                jint info[3] = {width, height, rowBytes};
                jbyteArray bytes = (*env)->NewByteArray(env, rowBytes * height);
                jintArray infoArr = (*env)->NewIntArray(env, 3);
                if (bytes != NULL && infoArr != NULL) {
                    (*env)->SetByteArrayRegion(env, bytes, 0, rowBytes * height, data);
                    (*env)->SetIntArrayRegion(env, infoArr, 0, 3, info);
                    (*env)->CallVoidMethod(env, pc->player, trackEventID, EVENT_CONTENT_UPDATED,
                                           p, track, bytes, infoArr);
                }
                clearException(env);
                (*env)->DeleteLocalRef(env, bytes);
                (*env)->DeleteLocalRef(env, infoArr);
                free(data);
            }
            pthread_mutex_lock(&lock);
        } else {
            /* sleep until the next frame or the stop time, whichever comes first */
            jlong next = o->stop;
            double wait;
            struct timespec ts;
            if (track >= 0 && o->tracks[track].rate > 0) {
                double rate = o->tracks[track].rate;
                jlong f = (jlong)(((jlong)(p / UNITS * rate) + 1) * UNITS / rate) + 1;
                if (f < next)
                    next = f;
            }
            wait = (next - p) / UNITS / o->rate;
            wait = wait < 0.001 ? 0.001 : wait > 0.25 ? 0.25 : wait;
            clock_gettime(CLOCK_MONOTONIC, &ts);
            ts.tv_nsec += (long)(wait * 1e9);
            ts.tv_sec += ts.tv_nsec / 1000000000;
            ts.tv_nsec %= 1000000000;
            pthread_cond_timedwait(&o->cond, &lock, &ts);
        }
    }
    gone = release(o);
    pthread_mutex_unlock(&lock);
    if (gone)
        destroy(o);
    if (env != NULL) {
        (*env)->DeleteGlobalRef(env, pc->player);
        (*jvm)->DetachCurrentThread(jvm);
    }
    free(pc);
    return NULL;
}

/* ---- DShowEngine ---- */

#define DSHOW(name) Java_com_sun_media_jmcimpl_plugins_directshow_DShowEngine_##name
/* Runs body with the object of id as o, under the lock; skipped for an unknown id. */
#define WITH_OBJ(body)                         \
    {                                          \
        Obj *o;                                \
        pthread_mutex_lock(&lock);             \
        if ((o = find(id)) != NULL) {          \
            body                               \
        }                                      \
        pthread_mutex_unlock(&lock);           \
    }
/* A function body answering result, which body may set; fallback for an unknown id. */
#define LOCKED(type, fallback, body)           \
    {                                          \
        type result = fallback;                \
        WITH_OBJ(body)                         \
        return result;                         \
    }

JNIEXPORT jboolean JNICALL DSHOW(nInit)(JNIEnv *env, jclass cls)
{
    addTrackID = (*env)->GetMethodID(env, cls, "addTrack",
        "(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;ZIILjava/lang/String;IDII)V");
    addMetaID = (*env)->GetMethodID(env, cls, "addMeta",
        "(Ljava/lang/Object;Ljava/lang/String;IJLjava/lang/String;)V");
    mediaEventID = (*env)->GetMethodID(env, cls, "sendMediaEvent", "(IJ)V");
    trackEventID = (*env)->GetMethodID(env, cls, "sendTrackEvent", "(IJILjava/lang/Object;[I)V");
    return addTrackID && addMetaID && mediaEventID && trackEventID;
}

JNIEXPORT jlong JNICALL DSHOW(nCreate)(JNIEnv *env, jobject self)
{
    return create();
}

JNIEXPORT jboolean JNICALL DSHOW(nIsLightweight)(JNIEnv *env, jobject self, jlong id)
{
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL DSHOW(nGetCaps)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jint, 0, if (o->map != NULL) result = SEEKING_CAPS;)

JNIEXPORT void JNICALL DSHOW(nFinalize)(JNIEnv *env, jobject self, jlong id)
{
    finalize(id);
}

JNIEXPORT void JNICALL DSHOW(nSetParent)(JNIEnv *env, jobject self, jlong id, jobject parent,
                                         jint x, jint y, jint w, jint h)
    WITH_OBJ(o->hasParent = parent != NULL; o->x = x; o->y = y; o->w = w; o->h = h;)

JNIEXPORT void JNICALL DSHOW(nSetBounds)(JNIEnv *env, jobject self, jlong id, jint x, jint y,
                                         jint w, jint h)
    WITH_OBJ(o->x = x; o->y = y; o->w = w; o->h = h;)

JNIEXPORT void JNICALL DSHOW(nSetVisible)(JNIEnv *env, jobject self, jlong id, jboolean visible)
    WITH_OBJ(o->visible = visible;)

JNIEXPORT jboolean JNICALL DSHOW(nSetSource)(JNIEnv *env, jobject self, jlong id, jstring uri,
                                             jint mode)
{
    char *path = uriPath(env, uri);
    jboolean ok = JNI_FALSE;
    Obj *o;
    pthread_mutex_lock(&lock);
    if ((o = find(id)) != NULL) {
        o->running = 0;
        o->gen++;
        unload(o);
        if (path != NULL && mapFile(path, &o->map, &o->mapLen)) {
            ok = parse(o) ? JNI_TRUE : JNI_FALSE;
            if (!ok)
                unload(o);
        }
        o->start = 0;
        o->stop = o->duration;
        setPosition(o, 0);
    }
    pthread_mutex_unlock(&lock);
    free(path);
    return ok;
}

JNIEXPORT jboolean JNICALL DSHOW(nStart)(JNIEnv *env, jobject self, jlong id)
{
    Pacer *pc = malloc(sizeof(Pacer));
    jobject player = (*env)->NewGlobalRef(env, self);
    jboolean started = JNI_FALSE;
    pthread_t thread;
    Obj *o;
    pthread_mutex_lock(&lock);
    if ((o = find(id)) != NULL && o->map != NULL && pc != NULL && player != NULL) {
        started = JNI_TRUE;
        if (!o->running) {
            setPosition(o, position(o));
            o->running = 1;
            pc->o = o;
            pc->gen = ++o->gen;
            pc->player = player;
            if (pthread_create(&thread, NULL, pace, pc) == 0) {
                pthread_detach(thread);
                o->refs++;
                pc = NULL;
                player = NULL;
            } else {
                o->running = 0;
                started = JNI_FALSE;
            }
        }
    }
    pthread_mutex_unlock(&lock);
    free(pc);
    if (player != NULL)
        (*env)->DeleteGlobalRef(env, player);
    return started;
}

JNIEXPORT jboolean JNICALL DSHOW(nStop)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jboolean, JNI_FALSE,
        if (o->running) {
            setPosition(o, position(o));
            o->running = 0;
            o->gen++;
        }
        result = JNI_TRUE;)

JNIEXPORT jlong JNICALL DSHOW(nSetMediaTime)(JNIEnv *env, jobject self, jlong id, jlong time)
    LOCKED(jlong, -1,
        if (o->map != NULL && time >= 0) {
            setPosition(o, time < o->duration ? time : o->duration);
            result = o->base;
        })

JNIEXPORT jlong JNICALL DSHOW(nGetMediaTime)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jlong, -1, if (o->map != NULL) result = position(o);)

JNIEXPORT jlong JNICALL DSHOW(nSetStartTime)(JNIEnv *env, jobject self, jlong id, jlong time)
    LOCKED(jlong, -1,
        if (o->map != NULL && time >= 0)
            result = o->start = time < o->duration ? time : o->duration;)

JNIEXPORT jlong JNICALL DSHOW(nGetStartTime)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jlong, -1, if (o->map != NULL) result = o->start;)

JNIEXPORT jlong JNICALL DSHOW(nSetStopTime)(JNIEnv *env, jobject self, jlong id, jlong time)
    LOCKED(jlong, -1,
        if (o->map != NULL) {
            setPosition(o, position(o));
            o->stop = (time < 0 || time > o->duration) ? o->duration : time;
            result = o->stop;
        })

JNIEXPORT jlong JNICALL DSHOW(nGetStopTime)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jlong, -1, if (o->map != NULL) result = o->stop;)

JNIEXPORT jlong JNICALL DSHOW(nGetDuration)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jlong, -1, if (o->map != NULL) result = o->duration;)

JNIEXPORT jdouble JNICALL DSHOW(nSetRate)(JNIEnv *env, jobject self, jlong id, jdouble rate)
    LOCKED(jdouble, 1.0,
        if (rate > 0) {
            setPosition(o, position(o));
            o->rate = rate;
        }
        result = o->rate;)

JNIEXPORT jdouble JNICALL DSHOW(nGetRate)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jdouble, 1.0, result = o->rate;)

JNIEXPORT jfloat JNICALL DSHOW(nSetVolume)(JNIEnv *env, jobject self, jlong id, jfloat volume)
    LOCKED(jfloat, -1.0f,
        result = o->volume = volume < 0.0f ? 0.0f : volume > 1.0f ? 1.0f : volume;)

JNIEXPORT jfloat JNICALL DSHOW(nGetVolume)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jfloat, -1.0f, result = o->volume;)

JNIEXPORT void JNICALL DSHOW(nSetAutoRepeat)(JNIEnv *env, jobject self, jlong id, jboolean repeat)
    WITH_OBJ(o->repeat = repeat;)

JNIEXPORT jint JNICALL DSHOW(nFillTracks)(JNIEnv *env, jobject self, jlong id, jobject list)
{
    Track tracks[MAX_TRACKS];
    int count = -1, i;
    Obj *o;
    pthread_mutex_lock(&lock);
    if ((o = find(id)) != NULL && o->map != NULL) {
        count = o->trackCount;
        memcpy(tracks, o->tracks, sizeof(tracks));
    }
    pthread_mutex_unlock(&lock);
    for (i = 0; i < count; i++) {
        Track *t = &tracks[i];
        jstring encGUID = (*env)->NewStringUTF(env, t->guid);
        jstring filter = (*env)->NewStringUTF(env, "jmc stand-in RIFF reader");
        (*env)->CallVoidMethod(env, self, addTrackID, list, i, encGUID, filter, JNI_TRUE,
                               t->type, RENDER_LIGHTWEIGHT, NULL, t->channels, t->rate,
                               t->width, t->height);
        (*env)->DeleteLocalRef(env, encGUID);
        (*env)->DeleteLocalRef(env, filter);
        if ((*env)->ExceptionCheck(env))
            return -1;
    }
    return count;
}

JNIEXPORT jboolean JNICALL DSHOW(nFillMetadata)(JNIEnv *env, jobject self, jlong id, jobject map)
{
    char keys[MAX_META][5];
    jchar *texts[MAX_META];
    size_t lens[MAX_META], j;
    int count = 0, i;
    Obj *o;
    pthread_mutex_lock(&lock);
    if ((o = find(id)) != NULL && o->map != NULL) {
        for (i = 0; i < o->metaCount; i++) {
            /* INFO texts are single-byte characters */
            if ((texts[count] = malloc((o->meta[i].len + 1) * sizeof(jchar))) == NULL)
                continue;
            for (j = 0; j < o->meta[i].len; j++)
                texts[count][j] = o->meta[i].text[j];
            lens[count] = o->meta[i].len;
            memcpy(keys[count++], o->meta[i].key, 5);
        }
    }
    pthread_mutex_unlock(&lock);
    for (i = 0; i < count; i++) {
        jstring key = (*env)->NewStringUTF(env, keys[i]);
        jstring text = (*env)->NewString(env, texts[i], (jsize)lens[i]);
        if (!(*env)->ExceptionCheck(env))
            (*env)->CallVoidMethod(env, self, addMetaID, map, key, METATYPE_STRING, (jlong)0, text);
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, text);
        free(texts[i]);
    }
    return o != NULL && !(*env)->ExceptionCheck(env);
}

JNIEXPORT jint JNICALL DSHOW(nGetContainerType)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jint, 0, result = o->container;)

JNIEXPORT jstring JNICALL DSHOW(nGetContainerDescr)(JNIEnv *env, jobject self, jlong id)
{
    int container = 0;
    WITH_OBJ(container = o->container;)
    return (*env)->NewStringUTF(env, container == CONTAINER_AVI ? "AVI"
                                     : container == CONTAINER_WAV ? "WAVE" : "none");
}

/* ---- FlashPlayer ---- */

#define FLASH(name) Java_com_sun_media_jmcimpl_plugins_flash_FlashPlayer_##name

static void flashEvent(JNIEnv *env, jobject self, int event)
{
    (*env)->CallVoidMethod(env, self, flashEventID, event);
}

JNIEXPORT jboolean JNICALL FLASH(nInit)(JNIEnv *env, jclass cls)
{
    flashEventID = (*env)->GetMethodID(env, cls, "sendMediaEvent", "(I)V");
    return flashEventID != NULL;
}

JNIEXPORT jlong JNICALL FLASH(nCreate)(JNIEnv *env, jobject self, jboolean windowless)
{
    jlong id = create();
    WITH_OBJ(o->windowless = windowless;)
    return id;
}

JNIEXPORT void JNICALL FLASH(nFinalize)(JNIEnv *env, jobject self, jlong id)
{
    finalize(id);
}

JNIEXPORT jboolean JNICALL FLASH(nIsWindowless)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jboolean, JNI_FALSE, result = o->windowless;)

/* Reads n bits from the bit position *pos of p, most significant first, as a signed value. */
static int32_t bits(const unsigned char *p, int *pos, int n)
{
    int32_t v = 0;
    int i;
    for (i = 0; i < n; i++, (*pos)++)
        v = v << 1 | (p[*pos / 8] >> (7 - *pos % 8) & 1);
    return n > 0 && n < 32 && (v >> (n - 1) & 1) ? v - ((int32_t)1 << n) : v;
}

JNIEXPORT jboolean JNICALL FLASH(nSetSource)(JNIEnv *env, jobject self, jlong id, jstring url)
{
    char *path = uriPath(env, url);
    unsigned char head[25] = {0};
    FILE *f = path != NULL ? fopen(path, "rb") : NULL;
    size_t n = f != NULL ? fread(head, 1, sizeof(head), f) : 0;
    int readable = f != NULL, loaded = 0;
    Obj *o;
    if (f != NULL)
        fclose(f);
    free(path);
    pthread_mutex_lock(&lock);
    if ((o = find(id)) != NULL && readable) {
        o->loaded = loaded = 1;
        o->running = 0;
        o->hasSize = 0;
        if (n > 9 && memcmp(head, "FWS", 3) == 0) {
            /* the frame RECT: a 5-bit size, then xmin, xmax, ymin, ymax in twips */
            int pos = 0, size = bits(head + 8, &pos, 5);
            if (n >= (size_t)(8 + (5 + 4 * size + 7) / 8)) {
                int32_t xmin = bits(head + 8, &pos, size), xmax = bits(head + 8, &pos, size);
                int32_t ymin = bits(head + 8, &pos, size), ymax = bits(head + 8, &pos, size);
                o->movieWidth = (xmax - xmin) / 20;
                o->movieHeight = (ymax - ymin) / 20;
                o->hasSize = 1;
            }
        }
    }
    pthread_mutex_unlock(&lock);
    if (loaded)
        flashEvent(env, self, FLASH_READY_STATE_CHANGED);
    return loaded ? JNI_TRUE : JNI_FALSE;
}

static jboolean setPlaying(JNIEnv *env, jobject self, jlong id, int playing, int update)
{
    jboolean done = JNI_FALSE;
    WITH_OBJ(if (o->loaded) {
        o->running = playing;
        done = JNI_TRUE;
    })
    if (done && update)
        flashEvent(env, self, FLASH_CONTENT_UPDATED);
    return done;
}

JNIEXPORT jboolean JNICALL FLASH(nStart)(JNIEnv *env, jobject self, jlong id)
{
    return setPlaying(env, self, id, 1, 1);
}

JNIEXPORT jboolean JNICALL FLASH(nStop)(JNIEnv *env, jobject self, jlong id)
{
    return setPlaying(env, self, id, 0, 0);
}

/* Back to the first frame, stopped. */
JNIEXPORT jboolean JNICALL FLASH(nRewind)(JNIEnv *env, jobject self, jlong id)
{
    return setPlaying(env, self, id, 0, 1);
}

JNIEXPORT void JNICALL FLASH(nSetAutoRepeat)(JNIEnv *env, jobject self, jlong id, jboolean loop)
    WITH_OBJ(o->repeat = loop;)

JNIEXPORT jboolean JNICALL FLASH(nGetAutoRepeat)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jboolean, JNI_FALSE, result = o->repeat;)

JNIEXPORT void JNICALL FLASH(nSetScaleMode)(JNIEnv *env, jobject self, jlong id, jint mode)
    WITH_OBJ(o->scaleMode = mode;)

JNIEXPORT void JNICALL FLASH(nSetBGColor)(JNIEnv *env, jobject self, jlong id, jint rgb)
    WITH_OBJ(o->bgColor = rgb;)

JNIEXPORT void JNICALL FLASH(nSetParent)(JNIEnv *env, jobject self, jlong id, jobject parent,
                                         jint x, jint y, jint w, jint h)
{
    DSHOW(nSetParent)(env, self, id, parent, x, y, w, h);
}

JNIEXPORT void JNICALL FLASH(nSetBounds)(JNIEnv *env, jobject self, jlong id, jint x, jint y,
                                         jint w, jint h)
{
    DSHOW(nSetBounds)(env, self, id, x, y, w, h);
}

JNIEXPORT void JNICALL FLASH(nSetVisible)(JNIEnv *env, jobject self, jlong id, jboolean visible)
{
    DSHOW(nSetVisible)(env, self, id, visible);
}

JNIEXPORT jint JNICALL FLASH(nGetReadyState)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jint, 0, result = o->loaded ? 4 : 0;)

JNIEXPORT jboolean JNICALL FLASH(nIsPlaying)(JNIEnv *env, jobject self, jlong id)
    LOCKED(jboolean, JNI_FALSE, result = o->running;)

JNIEXPORT jboolean JNICALL FLASH(nGetMovieSize)(JNIEnv *env, jobject self, jlong id, jintArray sz)
{
    jint size[2];
    jboolean known = JNI_FALSE;
    WITH_OBJ(if (o->hasSize) {
        size[0] = o->movieWidth;
        size[1] = o->movieHeight;
        known = JNI_TRUE;
    })
    if (known)
        (*env)->SetIntArrayRegion(env, sz, 0, 2, size);
    return known;
}

JNIEXPORT jint JNICALL FLASH(nGetFlashVersion)(JNIEnv *env, jobject self, jlong id)
{
    return 10 << 16;
}

/* A w x h frame in the background colour: BGR, rows padded to 4 bytes. */
JNIEXPORT jbyteArray JNICALL FLASH(nGetImage)(JNIEnv *env, jobject self, jlong id, jint w, jint h,
                                              jintArray props)
{
    int bg = 0, found = 0, row = (w * 3 + 3) & ~3, x, y;
    jint info[4] = {w, h, 24, row};
    jbyteArray image;
    jbyte *pixels;
    WITH_OBJ(bg = o->bgColor; found = 1;)
    if (!found || w <= 0 || h <= 0 || (pixels = calloc((size_t)row * h, 1)) == NULL)
        return NULL;
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            jbyte *p = pixels + (size_t)y * row + 3 * x;
            p[0] = bg & 0xFF;
            p[1] = bg >> 8 & 0xFF;
            p[2] = bg >> 16 & 0xFF;
        }
    }
    image = (*env)->NewByteArray(env, row * h);
    if (image != NULL) {
        (*env)->SetByteArrayRegion(env, image, 0, row * h, pixels);
        (*env)->SetIntArrayRegion(env, props, 0, 4, info);
    }
    free(pixels);
    return image;
}
