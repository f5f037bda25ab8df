/*
 * ffplayer.c - STAND-IN for libffplayer, the app's native engine (FFmpeg decoder, movie muxer and
 * OpenGL compositor/renderer). The real library is not part of this tree and is not rebuilt here;
 * this plain C file only lets the Java code load "ffplayer" and go on (tests, start under
 * Robolectric). It decodes, composes and draws nothing.
 *
 * It holds every `native` method declared in src/main/java, under its exact JNI name:
 *   QditorActivity, player.CPlayer, player.CEncodeThread, effect.process.CMediaGrabber,
 *   effect.process.ImageProcess, effect.other.mmaudio, ui.views.DisplaySettingView,
 *   ui.views.QditorRenderer.
 * Behaviour:
 *   - void methods do nothing;
 *   - nativeGetVideoInfo / nativeGetAudioInfo return {0} ("unknown"), so the Java fallbacks
 *     (MediaMetadataRetriever, MediaExtractor) run;
 *   - initBasicPlayer, createMovieFile, nativeOpenAudio, nativeSeek report success (>= 0);
 *     nativeGetTotalTime reports 0 (length unknown: the Java side reads lengths itself);
 *   - nativeUpdateAudio returns 0 bytes (silence); nativeMergeWaveData / nativeProcessVolume mix and
 *     scale the 16-bit PCM they are handed;
 *   - nativeGetExportTic counts the export frames handed over (getScreenBuff grabs, encoded frames);
 *   - nativeGetPhotoHashID returns the hash last set for that photo id (0 after a clear);
 *   - createMovieFile / writeEncodedVideoHeader / writeEncodedVideoBuff / writeAudioSample /
 *     closeMovieFile write the bytes they are handed, in call order, to the named output file
 *     (no container: the file holds the raw H.264 and PCM chunks), so an export leaves a file;
 *   - getScreenBuff fills a blank (black) YUV420 frame;
 *   - the picture filters (ImageProcess, DisplaySettingView) do the photo editor's pixel work on the
 *     Bitmaps handed in (read and written through Bitmap.getPixels / setPixels): brightness,
 *     contrast and tint, saturation, sharpen, box blur, mosaic blocks, grey scale, the brush's
 *     circle; they return 0;
 *   - every other int method returns 0 (ok / nothing drawn), handles count up from 1.
 * Built by stubs/build.sh into target/native/libffplayer.so.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------- export: output file, tick ---------- */

static FILE *movie;            /* the open output file, NULL when none */
static int framesGrabbed;      /* frames taken by getScreenBuff since the export began */
static int framesWritten;      /* encoded frames handed to writeEncodedVideoBuff */

static int writeBytes(JNIEnv *env, jbyteArray data, jint size)
{
    int n = -1;
    if (data == NULL || size < 0)
        return -1;
    jsize len = (*env)->GetArrayLength(env, data);
    if (size > len)
        size = len;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (bytes == NULL)
        return -1;
    pthread_mutex_lock(&lock);
    if (movie != NULL)
        n = (int) fwrite(bytes, 1, (size_t) size, movie);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return n;
}

/* ---------- photo slots ---------- */

#define PHOTO_SLOTS 16
static jint photoHash[PHOTO_SLOTS];
static jint nextHandle = 1;

static jint newHandle(void)
{
    pthread_mutex_lock(&lock);
    jint h = nextHandle++;
    pthread_mutex_unlock(&lock);
    return h;
}

/* ===================== QditorActivity (static) ===================== */

JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_QditorActivity_logbegin(JNIEnv *env, jclass cls,
        jstring strLogFile) {}
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_QditorActivity_logend(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_QditorActivity_nativeInitFFMpeg(JNIEnv *env, jclass cls,
        jint width, jint height) {}
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_QditorActivity_nativeFinitFFMpeg(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_QditorActivity_nativeReleaseTexture(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_QditorActivity_nativeSetPlayerScreenMode(JNIEnv *env,
        jclass cls, jint width, jint r, jint b) {}
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_QditorActivity_nativeSetFullScreenMode(JNIEnv *env, jclass cls,
        jint isfull) {}

/* ===================== player.CPlayer (static) ===================== */

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_initBasicPlayer(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    framesGrabbed = 0;
    framesWritten = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_createMovieFile(JNIEnv *env, jclass cls,
        jstring outputFile, jstring trackFile, jint height, jint width, jint vb, jint ab)
{
    if (outputFile == NULL)
        return -1;
    const char *path = (*env)->GetStringUTFChars(env, outputFile, NULL);
    if (path == NULL)
        return -1;
    pthread_mutex_lock(&lock);
    if (movie != NULL)
        fclose(movie);
    movie = fopen(path, "wb");
    framesGrabbed = 0;
    framesWritten = 0;
    int ok = movie != NULL;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, outputFile, path);
    return ok ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_closeMovieFile(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    if (movie != NULL) {
        fclose(movie);
        movie = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_writeAudioSample(JNIEnv *env, jclass cls,
        jbyteArray audioData, jint size, jdouble time)
{
    return writeBytes(env, audioData, size);
}

JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_setDeviceColorFormat(JNIEnv *env, jclass cls,
        jint colorFormat, jint codecId) {}
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_setStreamFrameRate(JNIEnv *env, jclass cls,
        jint frameRate) {}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeGetExportTic(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    jint tic = framesGrabbed > framesWritten ? framesGrabbed : framesWritten;
    pthread_mutex_unlock(&lock);
    return tic;
}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeClearFrame(JNIEnv *env, jclass cls,
        jint layer) { return 0; }
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeClearVideoScreen(JNIEnv *env, jclass cls,
        jint layer) { return 0; }

/* Layer -1 clears every photo; layer n clears photo id n-1 (CPlayer's slots are 1-based). */
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeClearPhotoScreen(JNIEnv *env, jclass cls,
        jint layer)
{
    pthread_mutex_lock(&lock);
    if (layer < 0)
        memset(photoHash, 0, sizeof photoHash);
    else if (layer >= 1 && layer <= PHOTO_SLOTS)
        photoHash[layer - 1] = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeGetPhotoHashID(JNIEnv *env, jclass cls,
        jint photoID)
{
    if (photoID < 0 || photoID >= PHOTO_SLOTS)
        return 0;
    pthread_mutex_lock(&lock);
    jint hash = photoHash[photoID];
    pthread_mutex_unlock(&lock);
    return hash;
}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeSetPhotoByUsed(JNIEnv *env, jclass cls,
        jint photoID, jint display, jint angle, jint oa) { return 0; }

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeSetPhotoFrame(JNIEnv *env, jclass cls,
        jobject bmp, jint x, jint y, jint hash, jint photoID, jint angle, jint oa)
{
    if (photoID < 0 || photoID >= PHOTO_SLOTS)
        return -1;
    pthread_mutex_lock(&lock);
    photoHash[photoID] = hash;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeSetImageFrame(JNIEnv *env, jclass cls,
        jobject bmp, jint x, jint y) { return 0; }
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeSetBaseEffectBegin(JNIEnv *env, jclass cls) {}
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeSetBaseEffect(JNIEnv *env, jclass cls,
        jint type, jint id, jint duration, jint position) { return 0; }
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeSetBaseEffectEnd(JNIEnv *env, jclass cls) {}
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeSetTransEffect(JNIEnv *env, jclass cls,
        jint id, jint duration, jint position) { return 0; }
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeSetLogoImg(JNIEnv *env, jclass cls,
        jobject bmp, jint x, jint y, jint type,
        jint alpha, jfloat left, jfloat top, jfloat right, jfloat bottom) { return 0; }
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeUnsetLogoImg(JNIEnv *env,
        jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeSetBubbleBmp(JNIEnv *env, jclass cls,
        jobject bmp, jint x, jint y) { return 0; }
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CPlayer_nativeSetLenzBmp(JNIEnv *env, jclass cls,
        jobject bmp, jint x, jint y) { return 0; }

/* ===================== player.CEncodeThread (static) ===================== */

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CEncodeThread_writeEncodedVideoHeader(JNIEnv *env,
        jclass cls, jbyteArray data, jint size)
{
    return writeBytes(env, data, size);
}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_player_CEncodeThread_writeEncodedVideoBuff(JNIEnv *env,
        jclass cls, jbyteArray data, jint size, jdouble fps, jint bkey)
{
    int n = writeBytes(env, data, size);
    pthread_mutex_lock(&lock);
    framesWritten++;
    pthread_mutex_unlock(&lock);
    return n;
}

/* One blank YUV420 frame: luma 16 (black) in the first two thirds, chroma 128 after it. */
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_player_CEncodeThread_getScreenBuff(JNIEnv *env, jclass cls,
        jbyteArray buff, jint psize)
{
    if (buff == NULL || psize <= 0)
        return;
    jsize len = (*env)->GetArrayLength(env, buff);
    if (psize > len)
        psize = len;
    jbyte *p = (*env)->GetByteArrayElements(env, buff, NULL);
    if (p == NULL)
        return;
    jint luma = psize * 2 / 3;
    memset(p, 16, (size_t) luma);
    memset(p + luma, 128, (size_t) (psize - luma));
    (*env)->ReleaseByteArrayElements(env, buff, p, 0);
    pthread_mutex_lock(&lock);
    framesGrabbed++;
    pthread_mutex_unlock(&lock);
}

/* ===================== effect.process.CMediaGrabber ===================== */

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_createVideoScreenInfo(JNIEnv *env,
        jobject self)
{
    return newHandle();
}

JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_deleteVideoScreenInfo(JNIEnv *env,
        jobject self, jint screhdl) {}
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_nativeClose(JNIEnv *env,
        jobject self, jint playhdl) {}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_nativeDrawBuffer(JNIEnv *env,
        jobject self, jint screhdl, jbyteArray buffer, jint width, jint height, jint xoff, jint yoff) { return 0; }

/* Nothing is decoded, so no thumbnail is made (0 = not done; the caller keeps its own picture). */
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_nativeGetRGBThumb(JNIEnv *env,
        jobject self, jobject bitmap,
        jint thumbWidth, jint thumbHeight, jbyteArray resizeData, jint width, jint height, jint hdl, jint degree,
        jint xoff, jint yoff, jint scrWidth, jint scrHeight) { return 0; }

JNIEXPORT jdouble JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_nativeGetTotalTime(JNIEnv *env,
        jobject self, jint screhdl)
{
    return 0.0;
}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_nativeOpenAudio(JNIEnv *env,
        jobject self, jstring fullpath, jint perSecond)
{
    return newHandle();
}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_nativeSeek(JNIEnv *env,
        jobject self, jint hdl, jdouble time)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_nativeSetCropRect(JNIEnv *env,
        jobject self, jint hdl,
        jint scrWidth, jint scrHeight, jint width, jint roWidth, jint height, jint roHeight, jint degree) { return 0; }

JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_nativeThreadStart(JNIEnv *env,
        jobject self, jint screhdl) {}

/* Silence: no PCM bytes for any time. */
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_nativeUpdateAudio(JNIEnv *env,
        jobject self, jint screhdl, jdouble time, jint offset, jbyteArray buffer)
{
    return 0;
}

static jintArray unknownInfo(JNIEnv *env)
{
    jintArray info = (*env)->NewIntArray(env, 1); /* {0}: element 0 != 1 means "unknown" */
    return info;
}

JNIEXPORT jintArray JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_nativeGetAudioInfo(JNIEnv *env, jclass cls, jstring filePath)
{
    return unknownInfo(env);
}

JNIEXPORT jintArray JNICALL Java_com_cysaza_bianjixingpad_effect_process_CMediaGrabber_nativeGetVideoInfo(JNIEnv *env, jclass cls, jstring filePath)
{
    return unknownInfo(env);
}

/* ---------- picture filters: pixels of a Bitmap, through its getPixels / setPixels ---------- */

#define CH(px, c) (((px) >> (8 * (c))) & 255)   /* channel c: 0 blue, 1 green, 2 red */
#define LUMA(px) ((CH(px, 2) * 77 + CH(px, 1) * 150 + CH(px, 0) * 29) >> 8)

static int clip8(int v)
{
    return v > 255 ? 255 : v < 0 ? 0 : v;
}

static jint argb(int alpha, int r, int g, int b)
{
    return (jint) (((unsigned) alpha & 255) << 24 | clip8(r) << 16 | clip8(g) << 8 | clip8(b));
}

/* The w x h ARGB pixels of bmp, in a new int[] *arr (give them back with setPixels). */
static jint *getPixels(JNIEnv *env, jobject bmp, jint w, jint h, jintArray *arr)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "getPixels", "([IIIIIII)V");
    *arr = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bmp, m, *arr, 0, w, 0, 0, w, h);
    return (*env)->GetIntArrayElements(env, *arr, NULL);
}

static void setPixels(JNIEnv *env, jobject bmp, jint w, jint h, jintArray arr, jint *p)
{
    (*env)->ReleaseIntArrayElements(env, arr, p, 0);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bmp, m, arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
}

/* Each pixel becomes the mean of the (2r+1) x (2r+1) square around it (cut at the edges): rows, then columns. */
static void boxBlur(jint *p, int w, int h, int r)
{
    jint *o = malloc(sizeof(jint) * w * h);
    for (int pass = 0; pass < 2; pass++) {
        memcpy(o, p, sizeof(jint) * w * h);
        int len = pass ? h : w, lines = pass ? w : h, step = pass ? w : 1, next = pass ? 1 : w;
        for (int l = 0; l < lines; l++)
            for (int i = 0; i < len; i++) {
                int s[3] = {0, 0, 0}, n = 0;
                for (int j = i - r; j <= i + r; j++)
                    if (j >= 0 && j < len) {
                        for (int c = 0; c < 3; c++)
                            s[c] += CH(o[l * next + j * step], c);
                        n++;
                    }
                p[l * next + i * step] = argb(o[l * next + i * step] >> 24, s[2] / n, s[1] / n, s[0] / n);
            }
    }
    free(o);
}

/* ===================== effect.process.ImageProcess (static) ===================== */

/* Box blur of the given radius, in place. */
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_effect_process_ImageProcess_nativeGaussianBlur(JNIEnv *env,
        jclass cls, jobject src, jint scret, jint degree, jfloat index)
{
    jintArray a;
    jint *p = getPixels(env, src, scret, degree, &a);
    boxBlur(p, scret, degree, (int) index);
    setPixels(env, src, scret, degree, a, p);
    return 0;
}

/* Mosaic: each index x index block takes its average colour. */
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_effect_process_ImageProcess_nativeGenerateAverage(JNIEnv *env,
        jclass cls, jobject src, jint scret, jint degree, jint index)
{
    jintArray a;
    jint *p = getPixels(env, src, scret, degree, &a);
    for (int by = 0; by < degree; by += index)
        for (int bx = 0; bx < scret; bx += index) {
            int s[3] = {0, 0, 0}, n = 0;
            for (int y = by; y < by + index && y < degree; y++)
                for (int x = bx; x < bx + index && x < scret; x++, n++)
                    for (int c = 0; c < 3; c++)
                        s[c] += CH(p[y * scret + x], c);
            jint avg = argb(p[by * scret + bx] >> 24, s[2] / n, s[1] / n, s[0] / n);
            for (int y = by; y < by + index && y < degree; y++)
                for (int x = bx; x < bx + index && x < scret; x++)
                    p[y * scret + x] = avg;
        }
    setPixels(env, src, scret, degree, a, p);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_effect_process_ImageProcess_nativeGrayScaleImage(JNIEnv *env,
        jclass cls, jobject src, jint scret, jint degree)
{
    jintArray a;
    jint *p = getPixels(env, src, scret, degree, &a);
    for (int i = 0; i < scret * degree; i++) {
        int g = LUMA(p[i]);
        p[i] = argb(p[i] >> 24, g, g, g);
    }
    setPixels(env, src, scret, degree, a, p);
    return 0;
}

/* ===================== effect.other.mmaudio (static) ===================== */

static jshort clip16(int v)
{
    return (jshort) (v > 32767 ? 32767 : v < -32768 ? -32768 : v);
}

/* Mixes src into dst over the shorter of the two byte counts (16-bit samples; others untouched). */
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_effect_other_mmaudio_nativeMergeWaveData(JNIEnv *env,
        jclass cls, jbyteArray data, jbyteArray array2, jint frames, jint frameSize, jint bits)
{
    if (data == NULL || array2 == NULL)
        return 0;
    jint n = frames < frameSize ? frames : frameSize;
    jsize l1 = (*env)->GetArrayLength(env, data), l2 = (*env)->GetArrayLength(env, array2);
    if (n > l1) n = l1;
    if (n > l2) n = l2;
    if (bits != 2 || n <= 0)
        return n < 0 ? 0 : n;
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *s = (*env)->GetByteArrayElements(env, array2, NULL);
    if (d != NULL && s != NULL) {
        for (jint i = 0; i + 1 < n; i += 2) {
            short a, b;
            memcpy(&a, d + i, 2);
            memcpy(&b, s + i, 2);
            jshort m = clip16(a + b);
            memcpy(d + i, &m, 2);
        }
    }
    if (s != NULL) (*env)->ReleaseByteArrayElements(env, array2, s, JNI_ABORT);
    if (d != NULL) (*env)->ReleaseByteArrayElements(env, data, d, 0);
    return n;
}

/* Scales length bytes of 16-bit samples to volume percent; returns the byte count. */
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_effect_other_mmaudio_nativeProcessVolume(JNIEnv *env,
        jclass cls, jbyteArray data, jint length, jint bits, jint volume)
{
    if (data == NULL || length <= 0)
        return 0;
    jsize len = (*env)->GetArrayLength(env, data);
    if (length > len)
        length = len;
    if (bits != 2 || volume == 100)
        return length;
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    if (d == NULL)
        return 0;
    for (jint i = 0; i + 1 < length; i += 2) {
        short a;
        memcpy(&a, d + i, 2);
        jshort m = clip16(a * volume / 100);
        memcpy(d + i, &m, 2);
    }
    (*env)->ReleaseByteArrayElements(env, data, d, 0);
    return length;
}

/* ===================== ui.views.DisplaySettingView (instance) ===================== */

/*
 * data = tab with contrast and brightness (offsets from the bars' middle, -50..50: contrast scales the
 * distance from mid grey by (100 + 2 * contrast) / 100, brightness adds 2 per step) and the tint sums
 * added, weighted by alpha (the colour bar, 50 = as set). Saturation is left to nativeSaturate, which
 * the caller runs next.
 */
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_ui_views_DisplaySettingView_nativeApplyFilter(JNIEnv *env,
        jobject self, jobject data,
        jobject tab, jint contrast, jint brightness, jint saturation, jint color1, jint color2, jint color3,
        jint alpha, jint width, jint height)
{
    jintArray a;
    jint *p = getPixels(env, tab, width, height, &a);
    int tint[3] = {color3, color2, color1};
    for (int i = 0; i < width * height; i++) {
        int v[3];
        for (int c = 0; c < 3; c++)
            v[c] = (CH(p[i], c) - 128) * (100 + 2 * contrast) / 100 + 128 + 2 * brightness + tint[c] * alpha / 50;
        p[i] = argb(p[i] >> 24, v[2], v[1], v[0]);
    }
    setPixels(env, data, width, height, a, p);
    return 0;
}

/* Sharpen: centre weight pct against the 8 neighbours (pct 13 sharpens most, 29 least). */
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_ui_views_DisplaySettingView_nativeClearFilter(JNIEnv *env,
        jobject self, jobject target, jint pct, jint width, jint height)
{
    jintArray a;
    jint *p = getPixels(env, target, width, height, &a);
    jint *o = malloc(sizeof(jint) * width * height);
    memcpy(o, p, sizeof(jint) * width * height);
    for (int y = 1; y < height - 1; y++)
        for (int x = 1; x < width - 1; x++) {
            int v[3];
            for (int c = 0; c < 3; c++) {
                int s = 0;
                for (int dy = -1; dy <= 1; dy++)
                    for (int dx = -1; dx <= 1; dx++)
                        s += CH(o[(y + dy) * width + x + dx], c);
                v[c] = ((pct + 1) * CH(o[y * width + x], c) - s) / (pct - 8);
            }
            p[y * width + x] = argb(o[y * width + x] >> 24, v[2], v[1], v[0]);
        }
    free(o);
    setPixels(env, target, width, height, a, p);
    return 0;
}

/* Copies the circle of radius lumaConstant around (centerX, centerY) from source into target. */
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_ui_views_DisplaySettingView_nativeDrawTransCircle(JNIEnv *env,
        jobject self, jobject target,
        jobject source, jint lumaConstant, jint centerX, jint centerY, jint width, jint height)
{
    jintArray a, b;
    jint *t = getPixels(env, target, width, height, &a);
    jint *s = getPixels(env, source, width, height, &b);
    for (int y = 0; y < height; y++)
        for (int x = 0; x < width; x++)
            if ((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY) <= lumaConstant * lumaConstant)
                t[y * width + x] = s[y * width + x];
    (*env)->ReleaseIntArrayElements(env, b, s, JNI_ABORT);
    setPixels(env, target, width, height, a, t);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_ui_views_DisplaySettingView_nativeFastBlur(JNIEnv *env,
        jobject self, jobject target, jint width, jint height, jint radius)
{
    jintArray a;
    jint *p = getPixels(env, target, width, height, &a);
    boxBlur(p, width, height, radius);
    setPixels(env, target, width, height, a, p);
    return 0;
}

/* Moves each pixel from its grey by percent: -100 gives grey, 0 leaves it, 100 doubles the colour. */
JNIEXPORT jint JNICALL Java_com_cysaza_bianjixingpad_ui_views_DisplaySettingView_nativeSaturate(JNIEnv *env,
        jobject self, jobject target, jint percent, jint width, jint height)
{
    jintArray a;
    jint *p = getPixels(env, target, width, height, &a);
    for (int i = 0; i < width * height; i++) {
        int g = LUMA(p[i]), v[3];
        for (int c = 0; c < 3; c++)
            v[c] = g + (CH(p[i], c) - g) * (100 + percent) / 100;
        p[i] = argb(p[i] >> 24, v[2], v[1], v[0]);
    }
    setPixels(env, target, width, height, a, p);
    return 0;
}

/* ===================== ui.views.QditorRenderer (instance) ===================== */

JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_ui_views_QditorRenderer_NativeRenderInit(JNIEnv *env,
        jobject self, jlong window, jlong display) {}
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_ui_views_QditorRenderer_NativeRenderFrame(JNIEnv *env,
        jobject self) {}
JNIEXPORT void JNICALL Java_com_cysaza_bianjixingpad_ui_views_QditorRenderer_NativeRenderResize(JNIEnv *env,
        jobject self, jint width, jint height) {}
