/*
 * Stand-in for the P6300A devices' hardware video codec (libP6300AVideoApi, used through
 * com.pribebex.p6300avideoapi.P6300AVideoApi). It is not the device's codec: its "compressed" frame
 * is the source frame itself, so an encoder's output decodes back to the same bytes. It keeps each
 * codec's settings (keys 100-106) and marks every ENC_IFRAME_STEP-th frame, counted from the first,
 * as an I-frame. It records and draws nothing.
 */
#include <jni.h>
#include <string.h>

#define P6300A(name) JNIEXPORT jint JNICALL Java_com_pribebex_p6300avideoapi_P6300AVideoApi_##name
#define MAX_CODECS 8
#define CFG_FIRST 100
#define CFG_IFRAME_STEP 105
#define CFG_COUNT 7

typedef struct {
	int used, started, frames, last_iframe;
	int cfg[CFG_COUNT];
} Codec;

static Codec codecs[MAX_CODECS + 1];

static int alloc(void) {
	for (int h = 1; h <= MAX_CODECS; h++) {
		if (!codecs[h].used) {
			memset(&codecs[h], 0, sizeof codecs[h]);
			codecs[h].used = 1;
			return h;
		}
	}
	return 0;
}

static Codec *codec(jint h) {
	return h >= 1 && h <= MAX_CODECS && codecs[h].used ? &codecs[h] : NULL;
}

static jint release(jint h) {
	Codec *c = codec(h);
	if (c) {
		c->used = 0;
	}
	return c ? 0 : -1;
}

static jint set_cfg(jint h, jint key, jint value) {
	Codec *c = codec(h);
	if (!c || key < CFG_FIRST || key >= CFG_FIRST + CFG_COUNT) {
		return -1;
	}
	c->cfg[key - CFG_FIRST] = value;
	return 0;
}

static jint set_started(jint h, int started) {
	Codec *c = codec(h);
	if (c) {
		c->started = started;
		c->frames = 0;
	}
	return c ? 0 : -1;
}

/* copies the frame: what the stand-in's encoder gives and its decoder takes */
static jint pass(JNIEnv *env, Codec *c, jbyteArray src, jint srcLen, jbyteArray dst, jint dstLen) {
	if (!c || !c->started || srcLen <= 0 || srcLen > dstLen || srcLen > (*env)->GetArrayLength(env, src)) {
		return -1;
	}
	jbyte *bytes = (*env)->GetByteArrayElements(env, src, NULL);
	(*env)->SetByteArrayRegion(env, dst, 0, srcLen, bytes);
	(*env)->ReleaseByteArrayElements(env, src, bytes, JNI_ABORT);
	return srcLen;
}

/* the calls an encoder and a decoder share: alloc, release, settings, start and stop */
#define LIFE(kind) \
	P6300A(Video##kind##Alloc)(JNIEnv *env, jclass cls) { return alloc(); } \
	P6300A(Video##kind##Release)(JNIEnv *env, jclass cls, jint h) { return release(h); } \
	P6300A(Video##kind##SetCfg)(JNIEnv *env, jclass cls, jint h, jint key, jint value) { return set_cfg(h, key, value); } \
	P6300A(Video##kind##Start)(JNIEnv *env, jclass cls, jint h) { return set_started(h, 1); } \
	P6300A(Video##kind##Stop)(JNIEnv *env, jclass cls, jint h) { return set_started(h, 0); }

LIFE(Encoder)
LIFE(Decoder)

P6300A(VideoEncoderEncode)(JNIEnv *env, jclass cls, jint h, jbyteArray src, jint srcLen, jbyteArray dst, jint dstLen) {
	Codec *c = codec(h);
	jint n = pass(env, c, src, srcLen, dst, dstLen);
	if (n > 0) {
		int step = c->cfg[CFG_IFRAME_STEP - CFG_FIRST];
		c->last_iframe = step <= 1 || c->frames % step == 0;
		c->frames++;
	}
	return n;
}

P6300A(VideoEncoderIsIFrame)(JNIEnv *env, jclass cls, jint h) {
	Codec *c = codec(h);
	return c ? c->last_iframe : -1;
}

P6300A(VideoEncoderEnableRecord)(JNIEnv *env, jclass cls, jint h, jint flag) {
	return codec(h) ? 0 : -1;
}

P6300A(VideoEncoderSetRecordPara)(JNIEnv *env, jclass cls, jint h, jstring user, jint seconds, jint external) {
	return codec(h) ? 0 : -1;
}

P6300A(VideoEncoderSetDisplayString)(JNIEnv *env, jclass cls, jint h, jint x, jint y, jbyteArray text, jint line,
		jint mode, jint flag) {
	return codec(h) ? 0 : -1;
}

P6300A(VideoDecoderDecode)(JNIEnv *env, jclass cls, jint h, jbyteArray src, jint srcLen, jbyteArray dst, jint dstLen) {
	return pass(env, codec(h), src, srcLen, dst, dstLen);
}

/* the stand-in draws nothing: a surface is accepted for a codec that exists */
P6300A(VideoDecodersetSurface)(JNIEnv *env, jclass cls, jint h, jobject surface) {
	return codec(h) ? 0 : -1;
}
