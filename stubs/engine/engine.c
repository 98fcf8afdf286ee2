/*
 * Stand-in for the closed native dispatch engine (libuctawp4, loaded by UctSvcApi.initJni).
 *
 * It is not the real engine: it is one loop-back dispatch server kept in memory. Each request
 * of UctSvcApi is answered with the callbacks the real engine sends, computed from the request's
 * own values, on the stand-in's engine thread, through JNI on the UCTSvcCallbackWrap object given
 * to UCTStart. Its directory of users and groups is read from the text file named by the
 * environment variable UCT_STUB_DIRECTORY, one entry a line:
 *     user <number> <password> <name>
 *     group <id> <name> <member>...
 *     gcall <group> <talker>
 * A gcall line is a group call that comes in to a member of the group, other than the talker, once
 * that member logs in: the talker talks for a second or two, then the floor is free.
 * A call, video call, message or comment addressed to the logged-in number comes back to it as an
 * incoming one. The addresses it names (file server, media) are UCT_STUB_HOST (default 127.0.0.1);
 * the file server's port is UCT_STUB_FILE_PORT (default 6000), served by stubs/tfile.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define STUB_VERSION "UCT stand-in engine 1.0"
/* the one organisation node of the stand-in; its address book is <node>.bin and <node>.grpbin */
#define ORG_NODE "100"
#define MAX_USERS 256
#define MAX_GROUPS 256
#define MAX_MEMBERS 64
#define MAX_ARGS 16
#define MAX_CALLS 64
#define TEXT 128

/* the stand-in's video stream, from which UCT_VideoStatInfo is computed */
#define VIDEO_WIDTH 352
#define VIDEO_HEIGHT 288
#define VIDEO_FPS 15
#define VIDEO_KBPS 384

/* user states of appendUsr and UCT_QueryUDataInd */
#define STATE_ONLINE 0x10
#define STATE_OFFLINE 0x11
/* appendUsr type of a subgroup entry, and of a user: a smart terminal */
#define TYPE_SUBGROUP 0xFF
#define TYPE_TERMINAL 5
/* results of group management */
#define GROUP_NOT_FOUND 1
#define GROUP_NOT_ALLOWED 2
#define MAX_MESSAGES 64

/* UCTCOMMReq types */
#define COMM_OPEN_LOCK 1000
#define COOM_OPEN_LOCK_CFM 2001
#define COMM_GROUP_ONLINE 1011

/* login results of IUCTLoginListener */
#define LOGIN_OK 0
#define USER_DO_NOT_EXIST 1
#define LOGIN_PASSWORD_ERROR 10

typedef struct {
	char number[TEXT];
	char password[TEXT];
	char name[TEXT];
} User;

/* A group; a member that names a group is its subgroup. id "" marks a deleted group. */
typedef struct {
	char id[TEXT];
	char name[TEXT];
	char admin[TEXT];
	char members[MAX_MEMBERS][TEXT];
	int member_count;
} Group;

/* A group call of the directory: the group, and the member who talks. */
typedef struct {
	char group[TEXT];
	char talker[TEXT];
} GroupCallLine;

/* A short message kept until its receipt: who sent it, to one user (P2P) or to a group (P2MP). */
typedef struct {
	char sms_id[TEXT];
	char sender[TEXT];
	int group;
	int recv_cfm;
} Message;

enum CallKind { SINGLE_CALL = 1, GROUP_CALL, SINGLE_VIDEO, GROUP_VIDEO };

/* One leg of a call. A call to the own number has two legs, each the other's peer. */
typedef struct {
	int handle;
	int ref;
	int kind;
	int video;
	int incoming;
	int answered;
	int peer;
	char number[TEXT];
	char talker[TEXT];
	time_t start;
} Call;

/* One callback to UCTSvcCallbackWrap, queued for the engine thread. fmt gives each argument's
 * type: i int, j long, s String, b byte[] (NUL-terminated UTF-8), B byte[] (no terminator), R byte[] of
 * num[i] raw bytes. */
typedef struct Event {
	char name[64];
	char sig[256];
	char fmt[MAX_ARGS + 1];
	int64_t num[MAX_ARGS];
	char *str[MAX_ARGS];
	int device; /* -1: the callback; else the slot of the registered audio device it goes to */
	jobject target; /* when set, a global reference to the object the call goes to instead */
	struct Event *next;
} Event;

static JavaVM *jvm;
static jobject callback;
static pthread_t engine_thread;
static int running;
static int generation;
static Event *queue_head, *queue_tail;
/* recursive: a request handler queues its answers while it holds the state */
static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;

static User users[MAX_USERS];
static int user_count;
static Group groups[MAX_GROUPS];
static int group_count;
static GroupCallLine group_calls[MAX_GROUPS];
static int group_call_count;
static char login_number[TEXT];
static Call calls[MAX_CALLS];
static int next_handle, next_ref;
static int audio_level;
/* The loop-back server plays back to the terminal what its microphone sent: 8 kHz mono 16-bit
 * PCM, at most AUDIO_BUFFER bytes kept. */
#define AUDIO_BUFFER (8000 * 2)
static char audio[AUDIO_BUFFER];
static int audio_start, audio_count;
static int media_on;
/* the 001 gains, 0 to 15: 15, the start, passes the PCM as it is */
#define GAIN_FULL 15
static int mic_gain, speaker_gain;
/* the recording of UctAudioVideoRecordStart, and what it takes */
static FILE *recording;
static int record_audio, record_video;
static char subscribed[TEXT];
static Message messages[MAX_MESSAGES];
static int next_message;

/* ---------------------------------------------------------------- directory */

static void load_directory(void) {
	const char *path = getenv("UCT_STUB_DIRECTORY");
	FILE *f = path ? fopen(path, "r") : NULL;
	char line[1024];
	user_count = group_count = group_call_count = 0;
	if (!f) {
		fprintf(stderr, "stub engine: no directory (UCT_STUB_DIRECTORY=%s)\n", path ? path : "");
		return;
	}
	while (fgets(line, sizeof line, f)) {
		User *u = &users[user_count];
		Group *g = &groups[group_count];
		GroupCallLine *gc = &group_calls[group_call_count];
		int at = 0, n = 0;
		line[strcspn(line, "\r\n")] = 0;
		if (user_count < MAX_USERS && sscanf(line, "user %127s %127s %n", u->number, u->password, &at) == 2 && at) {
			snprintf(u->name, TEXT, "%s", line + at);
			user_count++;
		} else if (group_count < MAX_GROUPS && sscanf(line, "group %127s %127s%n", g->id, g->name, &at) == 2) {
			g->member_count = 0;
			while (g->member_count < MAX_MEMBERS && sscanf(line + at, " %127s%n", g->members[g->member_count], &n) == 1) {
				g->member_count++;
				at += n;
			}
			group_count++;
		} else if (group_call_count < MAX_GROUPS && sscanf(line, "gcall %127s %127s", gc->group, gc->talker) == 2) {
			group_call_count++;
		}
	}
	fclose(f);
}

static User *find_user(const char *number) {
	for (int i = 0; i < user_count; i++) {
		if (strcmp(users[i].number, number) == 0) {
			return &users[i];
		}
	}
	return NULL;
}

/* ---------------------------------------------------------------- events */

static void free_event(Event *e) {
	JNIEnv *env;
	if (e->target && (*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6) == JNI_OK) {
		(*env)->DeleteGlobalRef(env, e->target);
	}
	for (int i = 0; i < MAX_ARGS; i++) {
		free(e->str[i]);
	}
	free(e);
}

static void enqueue(Event *e) {
	pthread_mutex_lock(&lock);
	if (!running) {
		/* ended: nothing more is called back */
		pthread_mutex_unlock(&lock);
		free_event(e);
		return;
	}
	if (queue_tail) {
		queue_tail->next = e;
	} else {
		queue_head = e;
	}
	queue_tail = e;
	pthread_cond_signal(&wake);
	pthread_mutex_unlock(&lock);
}

/* Queues a call on target (NULL: the callback); the arguments follow fmt (i: int, j: int64_t, s, b
 * and B: char *, R: char * and its int length). */
static void emit_va(jobject target, const char *name, const char *sig, const char *fmt, va_list ap) {
	Event *e = calloc(1, sizeof(Event));
	e->device = -1;
	e->target = target;
	snprintf(e->name, sizeof e->name, "%s", name);
	snprintf(e->sig, sizeof e->sig, "%s", sig);
	snprintf(e->fmt, sizeof e->fmt, "%s", fmt);
	for (int i = 0; fmt[i]; i++) {
		if (fmt[i] == 'i') {
			e->num[i] = va_arg(ap, int);
		} else if (fmt[i] == 'j') {
			e->num[i] = va_arg(ap, int64_t);
		} else if (fmt[i] == 'R') {
			const char *data = va_arg(ap, const char *);
			e->num[i] = va_arg(ap, int);
			e->str[i] = malloc((size_t) e->num[i] + 1);
			memcpy(e->str[i], data, (size_t) e->num[i]);
		} else {
			const char *s = va_arg(ap, const char *);
			e->str[i] = strdup(s ? s : "");
		}
	}
	enqueue(e);
}

static void emit(const char *name, const char *sig, const char *fmt, ...) {
	va_list ap;
	va_start(ap, fmt);
	emit_va(NULL, name, sig, fmt, ap);
	va_end(ap);
}

/* Queues a call on the Java object obj, made on the engine thread. */
static void emit_to(JNIEnv *env, jobject obj, const char *name, const char *sig, const char *fmt, ...) {
	va_list ap;
	va_start(ap, fmt);
	emit_va((*env)->NewGlobalRef(env, obj), name, sig, fmt, ap);
	va_end(ap);
}

/* Queues a call of method ()I on the audio device registered in slot. */
static void emit_device(int slot, const char *method) {
	Event *e = calloc(1, sizeof(Event));
	e->device = slot;
	snprintf(e->name, sizeof e->name, "%s", method);
	snprintf(e->sig, sizeof e->sig, "()I");
	enqueue(e);
}

static jobject devices[3];

static void deliver(JNIEnv *env, Event *e, jobject wrap) {
	jvalue args[MAX_ARGS];
	jobject target = e->target ? e->target : e->device < 0 ? wrap : devices[e->device];
	if (!target) {
		return;
	}
	jclass cls = (*env)->GetObjectClass(env, target);
	jmethodID method = (*env)->GetMethodID(env, cls, e->name, e->sig);
	if (method) {
		for (int i = 0; e->fmt[i]; i++) {
			char t = e->fmt[i];
			if (t == 'i') {
				args[i].i = (jint) e->num[i];
			} else if (t == 'j') {
				args[i].j = (jlong) e->num[i];
			} else if (t == 's') {
				args[i].l = (*env)->NewStringUTF(env, e->str[i]);
			} else if (t == 'R') {
				jsize n = (jsize) e->num[i];
				jbyteArray bytes = (*env)->NewByteArray(env, n);
				(*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) e->str[i]);
				args[i].l = bytes;
			} else {
				jsize n = (jsize) strlen(e->str[i]) + (t == 'b');
				jbyteArray bytes = (*env)->NewByteArray(env, n);
				(*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) e->str[i]);
				args[i].l = bytes;
			}
		}
		(*env)->CallIntMethodA(env, target, method, args);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, cls);
	for (int i = 0; e->fmt[i]; i++) {
		if (e->fmt[i] != 'i' && e->fmt[i] != 'j') {
			(*env)->DeleteLocalRef(env, args[i].l);
		}
	}
}

static void video_tick(JNIEnv *env);
static void talk_tick(void);
static void find_media_classes(JNIEnv *env);
static void audio_put(const char *pcm, int len);

/* what an engine thread serves: the wrap of its UCTStart, and that start's generation */
typedef struct {
	jobject wrap;
	int generation;
} Session;

/*
 * The engine thread of one UCTStart. UCTEnd does not wait for it: a callback may be waiting for a
 * lock that UCTEnd's caller holds. It ends after the callback it is in, and drops its own
 * reference to the wrap.
 */
static void *engine_loop(void *arg) {
	JNIEnv *env;
	JavaVMAttachArgs attach = { JNI_VERSION_1_6, "UctStubEngine", NULL };
	struct timespec tick;
	Session *session = arg;
	jobject wrap = session->wrap;
	int my_generation = session->generation;
	free(session);
	(*jvm)->AttachCurrentThread(jvm, (void **) &env, &attach);
	clock_gettime(CLOCK_REALTIME, &tick);
	pthread_mutex_lock(&lock);
	while (running && generation == my_generation) {
		Event *e = queue_head;
		if (!e) {
			/* once a second, the statistics of the video calls that are up */
			if (pthread_cond_timedwait(&wake, &lock, &tick) != 0) {
				video_tick(env);
				talk_tick();
				tick.tv_sec++;
			}
			continue;
		}
		queue_head = e->next;
		if (!queue_head) {
			queue_tail = NULL;
		}
		pthread_mutex_unlock(&lock);
		deliver(env, e, wrap);
		free_event(e);
		pthread_mutex_lock(&lock);
	}
	pthread_mutex_unlock(&lock);
	(*env)->DeleteGlobalRef(env, wrap);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

/* ---------------------------------------------------------------- helpers */

#define JNI(name) JNIEXPORT jint JNICALL Java_com_android_uct_service_UctSvcApi_##name

/* Copies a Java string into buf (TEXT bytes); null gives "". */
static char *text(JNIEnv *env, jstring s, char *buf) {
	buf[0] = 0;
	if (s) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, TEXT, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	return buf;
}

static void presence_changed(const char *number, int state);
static int is_member(Group *g, const char *number);
static void incoming_group_calls(void);

static const char *setting(const char *name, const char *fallback) {
	const char *value = getenv(name);
	return value && *value ? value : fallback;
}

/* ---------------------------------------------------------------- lifecycle */

JNI(UCTDisplayVer2)(JNIEnv *env, jclass cls, jbyteArray version) {
	jsize n = (*env)->GetArrayLength(env, version);
	jsize len = (jsize) sizeof STUB_VERSION;
	(*env)->SetByteArrayRegion(env, version, 0, len < n ? len : n, (const jbyte *) STUB_VERSION);
	return 0;
}

JNI(UCTStart)(JNIEnv *env, jclass cls, jobject wrap) {
	if (running) {
		return -1;
	}
	(*env)->GetJavaVM(env, &jvm);
	callback = (*env)->NewGlobalRef(env, wrap);
	find_media_classes(env);
	pthread_mutex_lock(&lock);
	generation++;
	load_directory();
	login_number[0] = 0;
	memset(calls, 0, sizeof calls);
	media_on = 0;
	memset(messages, 0, sizeof messages);
	subscribed[0] = 0;
	mic_gain = speaker_gain = GAIN_FULL;
	running = 1;
	pthread_mutex_unlock(&lock);
	Session *session = malloc(sizeof(Session));
	session->wrap = callback;
	session->generation = generation;
	pthread_create(&engine_thread, NULL, engine_loop, session);
	pthread_detach(engine_thread);
	return 0;
}

JNI(UCTEnd)(JNIEnv *env, jclass cls) {
	if (!running) {
		return -1;
	}
	pthread_mutex_lock(&lock);
	running = 0;
	generation++;
	pthread_cond_broadcast(&wake);
	while (queue_head) {
		Event *e = queue_head;
		queue_head = e->next;
		free_event(e);
	}
	queue_tail = NULL;
	/* the engine thread drops its reference to the wrap */
	callback = NULL;
	pthread_mutex_unlock(&lock);
	return 0;
}


JNI(UctSetParaVal__II)(JNIEnv *env, jclass cls, jint type, jint value) {
	return 0;
}

JNI(UctSetParaVal__IIIII)(JNIEnv *env, jclass cls, jint type, jint v0, jint v1, jint v2, jint v3) {
	return 0;
}

JNI(initGPSCfg)(JNIEnv *env, jclass cls, jint mode, jint signal, jint time, jint ip, jint port) {
	return 0;
}

/* the application's context, which the engine gives the media helpers it creates */
static jobject app_context;

JNI(UctSetAndroidVm)(JNIEnv *env, jclass cls, jobject context) {
	if (app_context) {
		(*env)->DeleteGlobalRef(env, app_context);
	}
	app_context = context ? (*env)->NewGlobalRef(env, context) : NULL;
	return 0;
}

/* ---------------------------------------------------------------- the 001 service's start */

/* no OpenSL ES engine: the 001 service uses its Java wave devices */
JNIEXPORT jboolean JNICALL Java_com_android_uct_service_UctSvcApi_isOpenSlesSurport(JNIEnv *env, jclass cls) {
	return JNI_FALSE;
}

JNI(initVideoUpCfg)(JNIEnv *env, jclass cls, jint widthHeight, jint fps, jint kbps) {
	return 0;
}

JNI(SetLogDir)(JNIEnv *env, jclass cls, jstring dir) {
	return 0;
}

JNI(enableLog)(JNIEnv *env, jclass cls, jint enable) {
	return 0;
}

JNI(WriteLog)(JNIEnv *env, jclass cls, jstring text) {
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_android_uct_service_UctSvcApi_UCTDisplayVer(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, STUB_VERSION);
}

/* devices: the audio devices of the 001 service, by slot: 0 wave in, 1 wave out, 2 OpenSL out */

JNI(UCTRegisterDevice)(JNIEnv *env, jclass cls, jint slot, jstring name, jobject device, jint in, jint frame) {
	if (slot < 0 || slot > 2) {
		return -1;
	}
	if (devices[slot]) {
		(*env)->DeleteGlobalRef(env, devices[slot]);
	}
	devices[slot] = device ? (*env)->NewGlobalRef(env, device) : NULL;
	return 0;
}

/* the video client's start and end: the stand-in's video needs no setup of its own */
#define VIDEO(name) JNIEXPORT jint JNICALL Java_com_android_uct_client_VideoClientApi_##name

VIDEO(_1VideoStart)(JNIEnv *env, jclass cls, jobject context) {
	return 0;
}

VIDEO(_1VideoEnd)(JNIEnv *env, jclass cls) {
	return 0;
}

VIDEO(_1SetLogDir)(JNIEnv *env, jclass cls, jstring dir) {
	return 0;
}

VIDEO(EnableLog)(JNIEnv *env, jclass cls, jint enable) {
	return 0;
}

/* ---------------------------------------------------------------- login */

JNI(UCTLoginReq)(JNIEnv *env, jclass cls, jstring jUser, jstring jPwd, jstring jIp, jint type) {
	char number[TEXT], pwd[TEXT], ip[TEXT];
	int ret;
	text(env, jUser, number);
	text(env, jPwd, pwd);
	text(env, jIp, ip);
	pthread_mutex_lock(&lock);
	User *u = find_user(number);
	ret = !u ? USER_DO_NOT_EXIST : strcmp(u->password, pwd) ? LOGIN_PASSWORD_ERROR : LOGIN_OK;
	/* no GPS server of its own: 0 makes the SDK report to the login IP */
	emit("UCT_LoginCfm", "(ILjava/lang/String;JIIILjava/lang/String;Ljava/lang/String;)I", "isjiiiss",
			ret, number, (int64_t) time(NULL), 0, 0, 0, STUB_VERSION, ORG_NODE);
	if (ret == LOGIN_OK) {
		snprintf(login_number, TEXT, "%s", number);
		presence_changed(number, STATE_ONLINE);
		emit("UCT_UctGDataInd", "()I", "");
		incoming_group_calls();
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNI(UCTLogOut__I)(JNIEnv *env, jclass cls, jint cause) {
	pthread_mutex_lock(&lock);
	if (login_number[0]) {
		presence_changed(login_number, STATE_OFFLINE);
	}
	login_number[0] = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

/* the 001 form */
JNI(UCTLogOut__)(JNIEnv *env, jclass cls) {
	return Java_com_android_uct_service_UctSvcApi_UCTLogOut__I(env, cls, 0);
}

static void transport_info(int type, int mode) {
	char me[TEXT];
	pthread_mutex_lock(&lock);
	snprintf(me, TEXT, "%s", login_number);
	pthread_mutex_unlock(&lock);
	emit("UCT_SetDataTransportInfo",
			"(Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I",
			"ssiisissss", me, "", type, mode, setting("UCT_STUB_HOST", "127.0.0.1"),
			atoi(setting("UCT_STUB_FILE_PORT", "6000")), me, "", "", "");
}

JNI(GetDataTransportInfoEx)(JNIEnv *env, jclass cls, jint local, jint remote) {
	transport_info(local, remote);
	return 0;
}

JNI(GetDataTransportInfo)(JNIEnv *env, jclass cls, jint index) {
	transport_info(index, 0);
	return 0;
}

/* The 001 form changes the logged-in user's password; its codes: 1 no such user, 2 old password wrong. */
JNI(UCTModifyPwdReq)(JNIEnv *env, jclass cls, jstring jNew, jstring jOld) {
	char new_pwd[TEXT], old_pwd[TEXT];
	int ret;
	text(env, jNew, new_pwd);
	text(env, jOld, old_pwd);
	pthread_mutex_lock(&lock);
	User *u = find_user(login_number);
	ret = !u ? 1 : strcmp(u->password, old_pwd) ? 2 : 0;
	if (ret == 0) {
		snprintf(u->password, TEXT, "%s", new_pwd);
	}
	emit("UCT_ModifyPwdCfm", "(I)I", "i", ret);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNI(UCTModifyPasswordRequest)(JNIEnv *env, jclass cls, jstring jUser, jstring jOld, jstring jNew) {
	char number[TEXT], old_pwd[TEXT], new_pwd[TEXT];
	int ret;
	text(env, jUser, number);
	text(env, jOld, old_pwd);
	text(env, jNew, new_pwd);
	pthread_mutex_lock(&lock);
	User *u = find_user(number);
	ret = !u ? USER_DO_NOT_EXIST : strcmp(u->password, old_pwd) ? LOGIN_PASSWORD_ERROR : 0;
	if (ret == 0) {
		snprintf(u->password, TEXT, "%s", new_pwd);
	}
	pthread_mutex_unlock(&lock);
	emit("UCT_OmModifyPwdCfm", "(ILjava/lang/String;)I", "is", ret, number);
	return 0;
}

/* ---------------------------------------------------------------- calls */

static Call *find_call(int handle) {
	for (int i = 0; handle && i < MAX_CALLS; i++) {
		if (calls[i].handle == handle) {
			return &calls[i];
		}
	}
	return NULL;
}

static Call *new_call(int kind, const char *number, int ref) {
	for (int i = 0; i < MAX_CALLS; i++) {
		if (!calls[i].handle) {
			Call *c = &calls[i];
			memset(c, 0, sizeof *c);
			c->handle = ++next_handle;
			c->ref = ref ? ref : ++next_ref;
			c->kind = kind;
			c->start = time(NULL);
			snprintf(c->number, TEXT, "%s", number);
			return c;
		}
	}
	return NULL;
}

static int is_me(const char *number) {
	return login_number[0] && strcmp(number, login_number) == 0;
}

static const char *name_of(const char *number) {
	User *u = find_user(number);
	return u ? u->name : number;
}

static Group *find_group(const char *id) {
	for (int i = 0; i < group_count; i++) {
		if (strcmp(groups[i].id, id) == 0) {
			return &groups[i];
		}
	}
	return NULL;
}

/* A call to the own number: the incoming leg, from the logged-in user, sharing the call ref. */
static Call *loop_back(Call *out) {
	Call *in = new_call(out->kind, login_number, out->ref);
	if (in) {
		in->incoming = 1;
		in->video = out->video;
		in->peer = out->handle;
		out->peer = in->handle;
	}
	return in;
}


/* the calls that are up: going out, or come in and answered */
static int open_calls(void) {
	int open = 0;
	for (int i = 0; i < MAX_CALLS; i++) {
		open += calls[i].handle && (!calls[i].incoming || calls[i].answered);
	}
	return open;
}

/* Starts the registered audio devices when a call's media opens, stops them when the last closes. */
static void media_update(void) {
	int open = open_calls();
	if ((open > 0) != media_on) {
		media_on = open > 0;
		if (media_on) {
			audio_start = audio_count = 0;
		}
		for (int slot = 0; slot < 3; slot++) {
			emit_device(slot, media_on ? "StartDevice" : "StopDevice");
		}
	}
}

/*
 * The media of a video call, as the real engine drives it through nclientcore: an encoder that
 * compresses the camera's frames of an up leg, and for a call to the own number a decoder on the
 * other leg that takes them. What the encoder gives and the decoder hands back (ai_on_decoder) is
 * what UCT_VideoStatInfo reports.
 */
typedef struct {
	int handle;
	jobject encoder, decoder, recorder;
	int record_bytes; /* what the recorder gives a read: 5 ms of 16-bit samples */
	int sent_frames, recv_frames;
	int64_t sent_bytes, recv_bytes;
	time_t start;
} VideoMedia;

static VideoMedia media[MAX_CALLS];
static jclass encoder_class, decoder_class, recorder_class;

/* looked up on a Java caller's thread, whose class loader holds nclientcore */
static void find_media_classes(JNIEnv *env) {
	if (!encoder_class) {
		jclass e = (*env)->FindClass(env, "com/alvidor/nclientcore/VideoCodec$Encoder");
		jclass d = e ? (*env)->FindClass(env, "com/alvidor/nclientcore/VideoCodec$Decoder") : NULL;
		(*env)->ExceptionClear(env);
		jclass r = d ? (*env)->FindClass(env, "com/alvidor/nclientcore/WebRtcAudioRecord") : NULL;
		(*env)->ExceptionClear(env);
		encoder_class = d ? (*env)->NewGlobalRef(env, e) : NULL;
		decoder_class = d ? (*env)->NewGlobalRef(env, d) : NULL;
		recorder_class = r ? (*env)->NewGlobalRef(env, r) : NULL;
	}
}

static VideoMedia *media_of(int handle, int create) {
	VideoMedia *free_slot = NULL;
	for (int i = 0; i < MAX_CALLS; i++) {
		if (media[i].handle == handle) {
			return &media[i];
		}
		free_slot = free_slot || media[i].handle ? free_slot : &media[i];
	}
	if (create && free_slot) {
		memset(free_slot, 0, sizeof *free_slot);
		free_slot->handle = handle;
		free_slot->start = time(NULL);
	}
	return create ? free_slot : NULL;
}

/* calls a codec method; a Java exception counts as failure */
static int codec_call(JNIEnv *env, jobject codec, const char *name, const char *sig, ...) {
	va_list ap;
	jint r = -1;
	jclass cls = (*env)->GetObjectClass(env, codec);
	jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
	(*env)->DeleteLocalRef(env, cls);
	va_start(ap, sig);
	if (m && sig[strlen(sig) - 1] == 'I') {
		r = (*env)->CallIntMethodV(env, codec, m, ap);
	} else if (m && sig[strlen(sig) - 1] == 'V') {
		(*env)->CallVoidMethodV(env, codec, m, ap);
		r = 0;
	} else if (m) {
		r = (*env)->CallBooleanMethodV(env, codec, m, ap) ? 1 : -1;
	}
	va_end(ap);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		r = -1;
	}
	return r;
}

static jobject start_codec(JNIEnv *env, jclass cls, int decoder, int handle) {
	jobject codec = NULL;
	jstring mime = (*env)->NewStringUTF(env, "video/avc");
	if (decoder) {
		codec = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong) handle);
	} else {
		codec = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	}
	(*env)->ExceptionClear(env);
	int ok = codec && (decoder ? codec_call(env, codec, "doStart", "(Ljava/lang/String;)Z", mime)
			: codec_call(env, codec, "doStart", "(Ljava/lang/String;IIIII)I", mime, VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS,
					VIDEO_KBPS, VIDEO_FPS)) > 0;
	jobject ref = ok ? (*env)->NewGlobalRef(env, codec) : NULL;
	(*env)->DeleteLocalRef(env, mime);
	return ref;
}

#define AUDIO_SOURCE_VOICE_COMMUNICATION 7
#define RECORDS_A_SECOND 200

/* the call's microphone: a WebRtcAudioRecord at 8 kHz, given the application's context */
static void start_recorder(JNIEnv *env, VideoMedia *m) {
	jobject rec = (*env)->NewObject(env, recorder_class, (*env)->GetMethodID(env, recorder_class, "<init>", "()V"));
	jfieldID context = rec ? (*env)->GetFieldID(env, recorder_class, "_context", "Landroid/content/Context;") : NULL;
	(*env)->ExceptionClear(env);
	if (context) {
		(*env)->SetObjectField(env, rec, context, app_context);
		int samples = codec_call(env, rec, "InitRecording", "(II)I", AUDIO_SOURCE_VOICE_COMMUNICATION, 8000);
		if (samples > 0 && codec_call(env, rec, "StartRecording", "()I") == 0) {
			m->recorder = (*env)->NewGlobalRef(env, rec);
			m->record_bytes = samples * 2;
		}
	}
}

/* a second of what the microphone gives goes to the loop-back's playback */
static void record(JNIEnv *env, VideoMedia *m) {
	jfieldID field = (*env)->GetFieldID(env, recorder_class, "_recBuffer", "Ljava/nio/ByteBuffer;");
	for (int i = 0; field && i < RECORDS_A_SECOND; i++) {
		int samples = codec_call(env, m->recorder, "RecordAudio", "(I)I", m->record_bytes);
		jobject buffer = samples > 0 ? (*env)->GetObjectField(env, m->recorder, field) : NULL;
		const char *pcm = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
		if (pcm) {
			audio_put(pcm, m->record_bytes);
		}
		if (buffer) {
			(*env)->DeleteLocalRef(env, buffer);
		}
	}
	(*env)->ExceptionClear(env);
}

static void stop_codec(JNIEnv *env, jobject codec) {
	if (codec) {
		codec_call(env, codec, "doStop", "()V");
		(*env)->DeleteGlobalRef(env, codec);
	}
}

JNIEXPORT void JNICALL Java_com_alvidor_nclientcore_VideoCodec_00024Decoder_ai_1on_1decoder(JNIEnv *env, jobject decoder,
		jobject data, jint len, jlong handle) {
	pthread_mutex_lock(&lock);
	VideoMedia *m = media_of((int) handle, 0);
	if (m && len > 0) {
		m->recv_frames++;
		m->recv_bytes += len;
	}
	pthread_mutex_unlock(&lock);
}

/* A chunk of the recording: its kind ('A' PCM, 'V' a coded frame), its length (4 bytes, little-endian), its bytes. */
static void record_chunk(char kind, const char *data, int len) {
	unsigned char head[5] = { (unsigned char) kind, len & 0xFF, (len >> 8) & 0xFF, (len >> 16) & 0xFF, (len >> 24) & 0xFF };
	if (recording && len > 0) {
		fwrite(head, 1, sizeof head, recording);
		fwrite(data, 1, (size_t) len, recording);
		fflush(recording);
	}
}

/* One frame a second through each up video call's encoder, to its peer's decoder; then the statistics. */
static void video_tick(JNIEnv *env) {
	int frame_size = VIDEO_WIDTH * VIDEO_HEIGHT * 3 / 2;
	jbyteArray frame = (*env)->NewByteArray(env, frame_size);
	jbyteArray out = (*env)->NewByteArray(env, frame_size);
	for (int i = 0; i < MAX_CALLS; i++) {
		VideoMedia *m = &media[i];
		if (m->handle && !find_call(m->handle)) {
			stop_codec(env, m->encoder);
			stop_codec(env, m->decoder);
			if (m->recorder) {
				codec_call(env, m->recorder, "StopRecording", "()I");
				(*env)->DeleteGlobalRef(env, m->recorder);
			}
			memset(m, 0, sizeof *m);
		}
	}
	for (int i = 0; i < MAX_CALLS; i++) {
		Call *c = &calls[i];
		if (!c->handle || (c->kind != SINGLE_VIDEO && c->kind != GROUP_VIDEO) || (c->incoming && !c->answered)) {
			continue;
		}
		VideoMedia *m = media_of(c->handle, 1);
		Call *peer = c->peer ? find_call(c->peer) : NULL;
		VideoMedia *pm = peer && (!peer->incoming || peer->answered) ? media_of(peer->handle, 1) : NULL;
		if (m && !m->encoder && encoder_class) {
			m->encoder = start_codec(env, encoder_class, 0, c->handle);
		}
		if (m && !m->recorder && recorder_class && app_context) {
			start_recorder(env, m);
		}
		if (m && m->recorder) {
			record(env, m);
		}
		if (pm && !pm->decoder && decoder_class) {
			pm->decoder = start_codec(env, decoder_class, 1, peer->handle);
		}
		int n = m && m->encoder ? codec_call(env, m->encoder, "exe_encoder", "([B[B)I", frame, out) : 0;
		if (n > 0) {
			m->sent_frames++;
			m->sent_bytes += n;
			if (recording && record_video) {
				char *coded = malloc((size_t) n);
				(*env)->GetByteArrayRegion(env, out, 0, n, (jbyte *) coded);
				record_chunk('V', coded, n);
				free(coded);
			}
			if (pm && pm->decoder) {
				codec_call(env, pm->decoder, "exe_decoder", "([BI)I", out, n);
			}
		}
	}
	for (int i = 0; i < MAX_CALLS; i++) {
		VideoMedia *m = &media[i];
		int seconds = m->handle ? (int) (time(NULL) - m->start) + 1 : 1;
		if (m->handle) {
			emit("UCT_VideoStatInfo", "(IIIIIIII)I", "iiiiiiii", m->sent_frames, (int) (m->sent_bytes * 8 / 1000 / seconds),
					VIDEO_WIDTH, VIDEO_HEIGHT, m->recv_frames, (int) (m->recv_bytes * 8 / 1000 / seconds),
					m->recv_frames ? VIDEO_WIDTH : 0, m->recv_frames ? VIDEO_HEIGHT : 0);
		}
	}
	(*env)->DeleteLocalRef(env, frame);
	(*env)->DeleteLocalRef(env, out);
}

static int video_cause(const char *tel);

JNI(UCTSCallMoReq)(JNIEnv *env, jclass cls, jstring jDst, jint isVideo) {
	char dst[TEXT];
	text(env, jDst, dst);
	pthread_mutex_lock(&lock);
	Call *out = login_number[0] ? new_call(SINGLE_CALL, dst, 0) : NULL;
	int cause = video_cause(dst);
	if (out && cause) {
		/* no such user, or not online: the call ends at once */
		emit("UCT_SCallRelInd", "(II)I", "ii", cause, out->handle);
		out->handle = 0;
	} else if (out) {
		out->video = isVideo;
		/* ring back while the call is set up, then the confirmation */
		emit("UCT_LocalRingReq", "(I)I", "i", 1);
		emit("UCT_LocalRingStop", "()I", "");
		emit("UCT_SCallMoCfm", "(Ljava/lang/String;Ljava/lang/String;III)I", "ssiii", dst, setting("UCT_STUB_HOST", "127.0.0.1"),
				out->ref, out->handle, isVideo);
		Call *in = is_me(dst) ? loop_back(out) : NULL;
		media_update();
		if (in) {
			emit("UCT_SCallMtInd", "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;[BII)I", "ssisbii", login_number, dst,
					isVideo, setting("UCT_STUB_HOST", "127.0.0.1"), name_of(login_number), in->ref, in->handle);
		}
	}
	int ret = out ? 0 : -1;
	pthread_mutex_unlock(&lock);
	return ret;
}

/* answers an incoming call or video call */
static int answer(int handle) {
	pthread_mutex_lock(&lock);
	Call *c = find_call(handle);
	int ret = c && c->incoming ? 0 : -1;
	if (ret == 0) {
		c->answered = 1;
		media_update();
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNI(UCTSCallMtRsp__I)(JNIEnv *env, jclass cls, jint handle) {
	return answer(handle);
}

/* Ends a call and its other leg. A call to the own number that ends before it is answered leaves
 * a missed-call prompt. */
static int release(int handle, int cause, const char *callback) {
	pthread_mutex_lock(&lock);
	Call *c = find_call(handle);
	if (!c) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	Call *peer = find_call(c->peer);
	emit(callback, "(II)I", "ii", cause, c->handle);
	if (peer) {
		emit(callback, "(II)I", "ii", cause, peer->handle);
		if (!c->incoming && !peer->answered && c->kind == SINGLE_CALL) {
			emit("UCT_MissingCallPromptInd",
					"(Ljava/lang/String;Ljava/lang/String;IIIIIIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I",
					"ssiiiiiiissss", login_number, c->number, c->ref, 0, 0, 0, (int) c->start, c->video, 0, login_number,
					name_of(login_number), "", "");
		}
		peer->handle = 0;
	}
	c->handle = 0;
	media_update();
	pthread_mutex_unlock(&lock);
	return 0;
}

JNI(UCTSCallRelReq__II)(JNIEnv *env, jclass cls, jint cause, jint handle) {
	return release(handle, cause, "UCT_SCallRelInd");
}

JNI(UctActiveCall)(JNIEnv *env, jclass cls, jint handle) {
	pthread_mutex_lock(&lock);
	int ret = find_call(handle) ? 0 : -1;
	if (ret == 0) {
		emit("UCT_CallActive", "(I)I", "i", handle);
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNI(UctSuspendCall)(JNIEnv *env, jclass cls, jint handle) {
	pthread_mutex_lock(&lock);
	Call *c = find_call(handle);
	if (c) {
		emit("UCT_CallSuspend", "(II)I", "ii", handle, c->kind);
	}
	pthread_mutex_unlock(&lock);
	return c ? 0 : -1;
}

JNI(UctAudioCtrl)(JNIEnv *env, jclass cls, jint handle, jint type) {
	return 0;
}

JNI(setAudioProcess)(JNIEnv *env, jclass cls, jint aec, jint ns, jint agc, jint vad) {
	return 0;
}

JNI(setAudioPlayGain)(JNIEnv *env, jclass cls, jint gain) {
	return 0;
}

JNI(SwitchAudioDataInput)(JNIEnv *env, jclass cls, jint type) {
	return 0;
}

/* 16-bit PCM from the app: its peak is the level GetAudioLevel gives, 0 to 100 */
JNI(AudioDataInput)(JNIEnv *env, jclass cls, jbyteArray buffer, jint length, jint channel) {
	jbyte *pcm = (*env)->GetByteArrayElements(env, buffer, NULL);
	int peak = 0;
	for (int i = 0; i + 1 < length; i += 2) {
		int sample = (int16_t) ((uint8_t) pcm[i] | ((uint8_t) pcm[i + 1] << 8));
		peak = abs(sample) > peak ? abs(sample) : peak;
	}
	(*env)->ReleaseByteArrayElements(env, buffer, pcm, JNI_ABORT);
	pthread_mutex_lock(&lock);
	audio_level = peak * 100 / 32768;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNI(GetAudioLevel)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	int level = audio_level;
	pthread_mutex_unlock(&lock);
	return level;
}

/* ---------------------------------------------------------------- group calls */

static void talker_changed(Call *c, const char *talker) {
	snprintf(c->talker, TEXT, "%s", talker);
	emit("UCT_GCallPressChagInd", "(ILjava/lang/String;[BI)I", "isbi", 0, talker, *talker ? name_of(talker) : "", c->handle);
}

static void incoming_group_calls(void) {
	for (int i = 0; i < group_call_count; i++) {
		GroupCallLine *line = &group_calls[i];
		Group *g = find_group(line->group);
		Call *c = g && is_member(g, login_number) && !is_me(line->talker) ? new_call(GROUP_CALL, g->id, 0) : NULL;
		if (c) {
			c->incoming = c->answered = 1;
			emit("UCT_GCallMtInd", "(IILjava/lang/String;Ljava/lang/String;[BII)I", "iissbii", 0, 0, g->id, line->talker,
					name_of(line->talker), c->ref, c->handle);
			talker_changed(c, line->talker);
			media_update();
		}
	}
}

/* another member's talk in a group call ends a second or two after the call came in */
static void talk_tick(void) {
	for (int i = 0; i < MAX_CALLS; i++) {
		Call *c = &calls[i];
		if (c->handle && c->kind == GROUP_CALL && c->talker[0] && !is_me(c->talker) && time(NULL) - c->start >= 2) {
			talker_changed(c, "");
		}
	}
}

JNI(UCTGCallMoReq)(JNIEnv *env, jclass cls, jstring jGid) {
	char gid[TEXT];
	text(env, jGid, gid);
	pthread_mutex_lock(&lock);
	Call *c = login_number[0] && find_group(gid) ? new_call(GROUP_CALL, gid, 0) : NULL;
	if (c) {
		emit("UCT_GCallMoCfm", "(III)I", "iii", 0, c->ref, c->handle);
		talker_changed(c, login_number);
		media_update();
	} else {
		emit("UCT_GCallMoCfm", "(III)I", "iii", 1, 0, 0);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNI(UCTGCallPressReq__I)(JNIEnv *env, jclass cls, jint handle) {
	pthread_mutex_lock(&lock);
	Call *c = find_call(handle);
	if (c) {
		int busy = c->talker[0] && !is_me(c->talker);
		emit("UCT_GCallPressCfm", "(II)I", "ii", busy, handle);
		if (!busy) {
			talker_changed(c, login_number);
		}
	}
	pthread_mutex_unlock(&lock);
	return c ? 0 : -1;
}

JNI(UCTGCallPressRelReq__I)(JNIEnv *env, jclass cls, jint handle) {
	pthread_mutex_lock(&lock);
	Call *c = find_call(handle);
	if (c) {
		emit("UCT_GCallPressRelCfm", "(II)I", "ii", 0, handle);
		talker_changed(c, "");
	}
	pthread_mutex_unlock(&lock);
	return c ? 0 : -1;
}

JNI(UCTGCallRelReq__ILjava_lang_String_2I)(JNIEnv *env, jclass cls, jint cause, jstring jGid, jint handle) {
	char gid[TEXT];
	text(env, jGid, gid);
	pthread_mutex_lock(&lock);
	Call *c = find_call(handle);
	if (c) {
		emit("UCT_GCallRelInd", "(ILjava/lang/String;I)I", "isi", cause, gid, handle);
		c->handle = 0;
		media_update();
	}
	pthread_mutex_unlock(&lock);
	return c ? 0 : -1;
}

/* ---------------------------------------------------------------- video calls */

JNI(UctSVideoMoReq)(JNIEnv *env, jclass cls, jstring jDst, jint type, jint direction) {
	char dst[TEXT];
	text(env, jDst, dst);
	pthread_mutex_lock(&lock);
	Call *out = login_number[0] ? new_call(SINGLE_VIDEO, dst, 0) : NULL;
	if (out) {
		out->video = 1;
		emit("UCT_SVideoMoCfm", "(Ljava/lang/String;I)I", "si", dst, out->handle);
		Call *in = is_me(dst) ? loop_back(out) : NULL;
		if (in) {
			emit("UCT_SVideoMtInd", "(Ljava/lang/String;Ljava/lang/String;[BII)I", "ssbii", login_number, dst,
					name_of(login_number), direction, in->handle);
		}
	}
	pthread_mutex_unlock(&lock);
	return out ? 0 : -1;
}

JNI(UctSVideoMtRsp)(JNIEnv *env, jclass cls, jint handle) {
	return answer(handle);
}

JNI(UctSVideoRelReq)(JNIEnv *env, jclass cls, jshort cause, jint handle) {
	return release(handle, cause, "UCT_SVideoRelInd");
}

JNI(UctGVideoMoReq)(JNIEnv *env, jclass cls, jstring jGid, jint direction) {
	char gid[TEXT];
	text(env, jGid, gid);
	pthread_mutex_lock(&lock);
	Call *c = login_number[0] && find_group(gid) ? new_call(GROUP_VIDEO, gid, 0) : NULL;
	if (c) {
		c->video = 1;
		emit("UCT_GVideoMoCfm", "(Ljava/lang/String;I)I", "si", gid, c->handle);
	}
	pthread_mutex_unlock(&lock);
	return c ? 0 : -1;
}

JNI(UctGVideoRelReq)(JNIEnv *env, jclass cls, jshort cause, jint handle) {
	return release(handle, cause, "UCT_GVideoRelInd");
}

/* the window handles are SurfaceViews; the stand-in renders nothing into them */
JNI(UctVideoSetWindowHandle)(JNIEnv *env, jclass cls, jobject local, jobject remote) {
	return local || remote ? 0 : -1;
}

JNI(UCTMsgVideoTransferIndAck)(JNIEnv *env, jclass cls, jint result, jstring peer, jstring dispatcher) {
	return 0;
}

/* Records what passes of the calls that are up: the PCM played back, the coded frames of video
 * calls, as record_chunk writes them; refused with no call up or no path. */
JNI(UctAudioVideoRecordStart)(JNIEnv *env, jclass cls, jint audio, jint video, jstring path) {
	const char *file = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
	pthread_mutex_lock(&lock);
	int up = open_calls() > 0;
	if (up && file && *file) {
		if (recording) {
			fclose(recording);
		}
		recording = fopen(file, "wb");
		record_audio = audio;
		record_video = video;
	}
	int ok = up && file && *file && recording;
	pthread_mutex_unlock(&lock);
	if (file) {
		(*env)->ReleaseStringUTFChars(env, path, file);
	}
	return ok ? 0 : -1;
}

JNI(UctAudioVideoRecordStop)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	int ok = recording != NULL;
	if (recording) {
		fclose(recording);
		recording = NULL;
	}
	pthread_mutex_unlock(&lock);
	return ok ? 0 : -1;
}

/* ---------------------------------------------------------------- the 001 forms */

/* The 001 forms carry no call handle: they act on the terminal's newest call of the kind. */
static Call *current(int kind, int incoming_only) {
	Call *found = NULL;
	for (int i = 0; i < MAX_CALLS; i++) {
		Call *c = &calls[i];
		if (c->handle && c->kind == kind && (!incoming_only || c->incoming) && (!found || c->handle > found->handle)) {
			found = c;
		}
	}
	return found;
}

static int current_handle(int kind, int incoming_only) {
	pthread_mutex_lock(&lock);
	Call *c = current(kind, incoming_only);
	int handle = c ? c->handle : 0;
	pthread_mutex_unlock(&lock);
	return handle;
}

JNI(UCTSCallMtRsp__)(JNIEnv *env, jclass cls) {
	return answer(current_handle(SINGLE_CALL, 1));
}

JNI(UCTSCallRelReq__I)(JNIEnv *env, jclass cls, jint cause) {
	return release(current_handle(SINGLE_CALL, 0), cause, "UCT_SCallRelInd");
}

JNI(UCTGCallPressReq__)(JNIEnv *env, jclass cls) {
	return Java_com_android_uct_service_UctSvcApi_UCTGCallPressReq__I(env, cls, current_handle(GROUP_CALL, 0));
}

JNI(UCTGCallPressRelReq__)(JNIEnv *env, jclass cls) {
	return Java_com_android_uct_service_UctSvcApi_UCTGCallPressRelReq__I(env, cls, current_handle(GROUP_CALL, 0));
}

JNI(UCTGCallRelReq__ILjava_lang_String_2)(JNIEnv *env, jclass cls, jint cause, jstring jGid) {
	return Java_com_android_uct_service_UctSvcApi_UCTGCallRelReq__ILjava_lang_String_2I(env, cls, cause, jGid,
			current_handle(GROUP_CALL, 0));
}

/* the group whose call has a talker, or "" */
JNIEXPORT jstring JNICALL Java_com_android_uct_service_UctSvcApi_UCTGcallQueryTalking__(JNIEnv *env, jclass cls) {
	char gid[TEXT] = "";
	pthread_mutex_lock(&lock);
	Call *c = current(GROUP_CALL, 0);
	if (c && c->talker[0]) {
		snprintf(gid, TEXT, "%s", c->number);
	}
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, gid);
}

/* text of a byte array, NUL-terminated, at most TEXT * 8 bytes */
static char *bytes_text(JNIEnv *env, jbyteArray data, jint len, char *buf, size_t size) {
	jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
	n = len < n ? len : n;
	n = n < (jsize) size - 1 ? n : (jsize) size - 1;
	if (n > 0) {
		(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) buf);
	}
	buf[n > 0 ? n : 0] = 0;
	return buf;
}

/* a message for the terminal itself: to its number, or to a group that holds it */
static const char *message_back(int type, const char *dst) {
	Group *g = type == 2 ? find_group(dst) : NULL;
	return (type == 2 ? g && is_member(g, login_number) : is_me(dst)) ? dst : NULL;
}

/* a short message (type 1 private, 2 group) */
JNI(UCTImDataReq)(JNIEnv *env, jclass cls, jint type, jstring jDst, jbyteArray content, jint len) {
	char dst[TEXT], body[TEXT * 8];
	text(env, jDst, dst);
	bytes_text(env, content, len, body, sizeof body);
	pthread_mutex_lock(&lock);
	int ok = login_number[0] != 0;
	if (ok && message_back(type, dst)) {
		emit("UCT_ImDataInd", "(Ljava/lang/String;Ljava/lang/String;[B)I", "ssb", login_number, dst, body);
	}
	pthread_mutex_unlock(&lock);
	return ok ? 0 : -1;
}

static int next_msgid;

/* a message with a binary payload (MMS, command); the payload is passed on as it came */
JNI(UCTImDataColorReq)(JNIEnv *env, jclass cls, jint type, jstring jDst, jint flagId, jint subType, jbyteArray content,
		jint len) {
	char dst[TEXT];
	text(env, jDst, dst);
	jsize n = content ? (*env)->GetArrayLength(env, content) : 0;
	char *payload = malloc((size_t) (n > 0 ? n : 1));
	n = len < n ? len : n;
	if (n > 0) {
		(*env)->GetByteArrayRegion(env, content, 0, n, (jbyte *) payload);
	}
	pthread_mutex_lock(&lock);
	int ok = login_number[0] != 0;
	if (ok && message_back(type, dst)) {
		emit("UCT_ImDataColorInd", "(Ljava/lang/String;Ljava/lang/String;IIII[BI)I", "ssiiiiRi", login_number, dst, type,
				++next_msgid, flagId, subType, payload, (int) (n > 0 ? n : 0), (int) (n > 0 ? n : 0));
	}
	pthread_mutex_unlock(&lock);
	free(payload);
	return ok ? 0 : -1;
}

JNI(ImDataColorAck)(JNIEnv *env, jclass cls, jstring jDst, jint msgid, jint flagId, jint subType, jint cfmType) {
	return 0;
}

JNI(UctCommMsgUp)(JNIEnv *env, jclass cls, jint type, jbyteArray data, jstring to) {
	return login_number[0] ? 0 : -1;
}

/* ---------------------------------------------------------------- video on demand (001) */

#define COOM_VIDEO_STREAM 3000

static int next_video_task;

/* 0 the terminal's own number (the only one online), 3 no such user, 4 unreachable */
static int video_cause(const char *tel) {
	return is_me(tel) ? 0 : find_user(tel) ? 4 : 3;
}

/* to see tel's camera: a request to the own number asks the terminal to upload */
JNI(PhoneVideoDownReq)(JNIEnv *env, jclass cls, jstring jTel) {
	char tel[TEXT];
	text(env, jTel, tel);
	pthread_mutex_lock(&lock);
	int cause = video_cause(tel);
	const char *host = setting("UCT_STUB_HOST", "127.0.0.1");
	emit("UCT_PhoneVideoDownCfm", "(ILjava/lang/String;)I", "is", cause, cause ? "" : host);
	if (cause == 0) {
		emit("UCT_PhoneVideoUpInd", "(Ljava/lang/String;Ljava/lang/String;)I", "ss", login_number, host);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

/* to show the terminal's camera to a user (type 1) or group (type 2): the own number, or a group
 * that holds it, is offered the stream */
JNI(PhoneVideoUpReq)(JNIEnv *env, jclass cls, jint type, jstring jTel) {
	char tel[TEXT];
	text(env, jTel, tel);
	pthread_mutex_lock(&lock);
	Group *g = type == 2 ? find_group(tel) : NULL;
	int cause = type == 2 ? (g ? (is_member(g, login_number) ? 0 : 4) : 3) : video_cause(tel);
	const char *host = setting("UCT_STUB_HOST", "127.0.0.1");
	emit("UCT_PhoneVideoUpCfm", "(ILjava/lang/String;)I", "is", cause, cause ? "" : host);
	if (cause == 0) {
		emit("UCT_PhoneVideoDownInd", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", "sss", login_number,
				host, host);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNI(PhoneVideoUpRsp)(JNIEnv *env, jclass cls, jstring calling, jint accept) {
	return login_number[0] ? 0 : -1;
}

JNI(PhoneVideoDownRsp__Ljava_lang_String_2ILjava_lang_String_2)(JNIEnv *env, jclass cls, jstring calling, jint accept,
		jstring to) {
	return login_number[0] ? 0 : -1;
}

JNI(PhoneVideoDownRsp__Ljava_lang_String_2I)(JNIEnv *env, jclass cls, jstring calling, jint accept) {
	return login_number[0] ? 0 : -1;
}

/* A download of peerDn's camera: its stream is the file <file root>/video/<peerDn>.mp4, named to
 * the task by UCT_COOM_Notify(3000). */
JNI(StartVideoDown)(JNIEnv *env, jclass cls, jstring jMyDn, jstring jPeer, jstring jIp, jint port, jint pt, jint link) {
	char peer[TEXT], url[TEXT * 4];
	text(env, jPeer, peer);
	snprintf(url, sizeof url, "file://%s/video/%s.mp4", setting("UCT_STUB_FILE_ROOT", "."), peer);
	pthread_mutex_lock(&lock);
	int handle = ++next_video_task;
	emit("UCT_COOM_Notify", "(IIIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", "iiiisss", COOM_VIDEO_STREAM,
			handle, 0, 0, url, "", url);
	pthread_mutex_unlock(&lock);
	return handle;
}

JNI(StopVideoDown)(JNIEnv *env, jclass cls, jint handle) {
	return 0;
}

/*
 * Uploads and downloads of the terminal's camera. An upload's data is the stream of its number: the
 * recorder's bytes are written to the file that StartVideoDown names, and each frame of the stand-in
 * codec goes to the download tasks that watch that number.
 */
#define MAX_VIDEO_TASKS 16

typedef struct {
	int handle;
	char number[TEXT];
	FILE *stream;       /* an upload of recorder data */
	jobject task;       /* a download task that frames are written to */
	int width, height;  /* the frame size last announced to task */
} VideoTask;

static VideoTask video_tasks[MAX_VIDEO_TASKS];

static VideoTask *video_task(int handle) {
	for (int i = 0; handle && i < MAX_VIDEO_TASKS; i++) {
		if (video_tasks[i].handle == handle) {
			return &video_tasks[i];
		}
	}
	return NULL;
}

static VideoTask *new_video_task(JNIEnv *env, jstring number) {
	VideoTask *t = NULL;
	for (int i = 0; login_number[0] && !t && i < MAX_VIDEO_TASKS; i++) {
		t = video_tasks[i].handle ? NULL : &video_tasks[i];
	}
	if (t) {
		memset(t, 0, sizeof *t);
		t->handle = ++next_video_task;
		text(env, number, t->number);
	}
	return t;
}

static int stop_video_task(JNIEnv *env, int handle) {
	pthread_mutex_lock(&lock);
	VideoTask *t = video_task(handle);
	if (t) {
		if (t->stream) {
			fclose(t->stream);
		}
		if (t->task) {
			(*env)->DeleteGlobalRef(env, t->task);
		}
		memset(t, 0, sizeof *t);
	}
	pthread_mutex_unlock(&lock);
	return t ? 0 : -1;
}

/* the stream of an upload's number: the file that StartVideoDown names */
static void open_stream(VideoTask *t) {
	char path[TEXT * 4];
	mkdir(setting("UCT_STUB_FILE_ROOT", "."), 0755);
	snprintf(path, sizeof path, "%s/video", setting("UCT_STUB_FILE_ROOT", "."));
	mkdir(path, 0755);
	snprintf(path, sizeof path, "%s/video/%s.mp4", setting("UCT_STUB_FILE_ROOT", "."), t->number);
	t->stream = fopen(path, "wb");
}

/* an upload of the terminal's camera: its data becomes the stream of myDn */
JNI(StartVideoUpTask)(JNIEnv *env, jclass cls, jstring myDn, jstring ip, jint port, jint pt, jint width, jint height,
		jint bitRate, jint fps, jint link) {
	pthread_mutex_lock(&lock);
	VideoTask *t = new_video_task(env, myDn);
	if (t) {
		open_stream(t);
	}
	pthread_mutex_unlock(&lock);
	return t ? t->handle : 0;
}

/* @return 0 once the MPEG-4 configuration file is read */
JNI(LoadMpeg4Config)(JNIEnv *env, jclass cls, jint handle, jstring jPath) {
	char path[TEXT * 4] = "";
	const char *c = jPath ? (*env)->GetStringUTFChars(env, jPath, NULL) : NULL;
	if (c) {
		snprintf(path, sizeof path, "%s", c);
		(*env)->ReleaseStringUTFChars(env, jPath, c);
	}
	FILE *f = fopen(path, "rb");
	if (f) {
		fclose(f);
	}
	return f ? 0 : -1;
}

static int write_stream(JNIEnv *env, int handle, jbyteArray data, jint len) {
	pthread_mutex_lock(&lock);
	VideoTask *t = video_task(handle);
	FILE *f = t ? t->stream : NULL;
	jbyte *bytes = f ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
	if (bytes) {
		fwrite(bytes, 1, (size_t) len, f);
		fflush(f);
		(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	}
	pthread_mutex_unlock(&lock);
	return bytes ? len : -1;
}

JNI(SendVideoUpData)(JNIEnv *env, jclass cls, jint handle, jbyteArray data, jint len) {
	return write_stream(env, handle, data, len);
}

JNI(StopVideoUpTask)(JNIEnv *env, jclass cls, jint handle) {
	return stop_video_task(env, handle);
}

/*
 * The video client's codec and tasks. The stand-in codec's frame is the picture's luminance,
 * width * height bytes, scaled from the camera's NV21 preview; decoded, it is a grey ARGB_8888 picture.
 */
#define MAX_CODECS 8
#define STUB_VIDEO_FPS 5

typedef struct {
	int width, height;
} Codec;

static Codec codecs[MAX_CODECS + 1];

VIDEO(_1VideoCodecAlloc)(JNIEnv *env, jclass cls, jint encDec, jint type, jint width, jint height, jint bitRate,
		jint fps, jint iFramePar) {
	pthread_mutex_lock(&lock);
	int h = 1;
	while (h <= MAX_CODECS && codecs[h].width) {
		h++;
	}
	if (h <= MAX_CODECS && width > 0 && height > 0) {
		codecs[h].width = width;
		codecs[h].height = height;
	} else {
		h = 0;
	}
	pthread_mutex_unlock(&lock);
	return h;
}

VIDEO(_1VideoCodecFree)(JNIEnv *env, jclass cls, jint codec) {
	if (codec < 1 || codec > MAX_CODECS) {
		return -1;
	}
	codecs[codec].width = codecs[codec].height = 0;
	return 0;
}

VIDEO(_1VideoRGBTargertSize)(JNIEnv *env, jclass cls, jint width, jint height) {
	return width * height * 4;
}

VIDEO(_1Yuv420PSize)(JNIEnv *env, jclass cls, jint width, jint height) {
	return width * height * 3 / 2;
}

VIDEO(_1VideoDecodeFrame)(JNIEnv *env, jclass cls, jint codec, jbyteArray in, jint inLen, jbyteArray out, jint outLen,
		jint width, jint height, jint iFrameFlag) {
	int pixels = width * height;
	if (codec < 1 || codec > MAX_CODECS || !codecs[codec].width || inLen != pixels || outLen < pixels * 4) {
		return 0;
	}
	jbyte *y = (*env)->GetByteArrayElements(env, in, NULL);
	jbyte *argb = malloc((size_t) pixels * 4);
	for (int i = 0; i < pixels; i++) {
		argb[i * 4] = argb[i * 4 + 1] = argb[i * 4 + 2] = y[i];
		argb[i * 4 + 3] = (jbyte) 0xFF;
	}
	(*env)->SetByteArrayRegion(env, out, 0, pixels * 4, argb);
	(*env)->ReleaseByteArrayElements(env, in, y, JNI_ABORT);
	free(argb);
	return pixels * 4;
}

/* an upload of the video client: its software frames go to the downloads of myDn, and what the
 * system encoder sends (_SendVideoUpData) becomes the stream of myDn */
VIDEO(_1StartVideoUpTask)(JNIEnv *env, jclass cls, jstring myDn, jstring ip, jint port, jint pt, jint width,
		jint height, jint bitRate, jint fps, jint link, jobject upTask) {
	pthread_mutex_lock(&lock);
	VideoTask *t = new_video_task(env, myDn);
	if (t) {
		open_stream(t);
	}
	pthread_mutex_unlock(&lock);
	return t ? t->handle : 0;
}

VIDEO(_1StopVideoUpTask)(JNIEnv *env, jclass cls, jint handle) {
	return stop_video_task(env, handle);
}

/* the system encoder's H.264 data: written as the stream of the upload */
VIDEO(_1SendVideoUpData)(JNIEnv *env, jclass cls, jint handle, jbyteArray data, jint len, jint iFrameFlag) {
	return write_stream(env, handle, data, len);
}

/* a download of peerDn: the engine writes it the frames of peerDn's upload */
VIDEO(_1StartViceoDownTask)(JNIEnv *env, jclass cls, jstring myDn, jstring peerDn, jstring ip, jint port, jint pt,
		jint link, jobject downTask) {
	pthread_mutex_lock(&lock);
	VideoTask *t = downTask ? new_video_task(env, peerDn) : NULL;
	if (t) {
		t->task = (*env)->NewGlobalRef(env, downTask);
	}
	pthread_mutex_unlock(&lock);
	return t ? t->handle : 0;
}

VIDEO(_1StopVideoDownTask)(JNIEnv *env, jclass cls, jint handle) {
	return stop_video_task(env, handle);
}

/* The renderer of a download task: the stand-in draws nothing, and accepts the surface of a
 * download that runs; -1 detaches all. */
JNIEXPORT jint JNICALL Java_com_android_uct_service_VideoApi_setSurface(JNIEnv *env, jclass cls, jint handle,
		jobject surface) {
	pthread_mutex_lock(&lock);
	VideoTask *t = video_task(handle);
	int ok = handle == -1 || (t && t->task);
	pthread_mutex_unlock(&lock);
	return ok ? 0 : -1;
}

/* Encodes an NV21 preview frame with the stand-in codec and sends it to the upload's watchers. */
VIDEO(VideoEncAndSendNV21)(JNIEnv *env, jclass cls, jint up, jint iFrameFlag, jint codec, jbyteArray nv21,
		jint previewWidth, jint previewHeight, jbyteArray encodeBuf, jint width, jint height, jint rotate) {
	int pixels = width * height;
	pthread_mutex_lock(&lock);
	VideoTask *t = video_task(up);
	if (!t || codec < 1 || codec > MAX_CODECS || !codecs[codec].width || pixels <= 0 || previewWidth <= 0
			|| previewHeight <= 0 || (*env)->GetArrayLength(env, encodeBuf) < pixels) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	jbyte *in = (*env)->GetByteArrayElements(env, nv21, NULL);
	char *frame = malloc((size_t) pixels);
	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			frame[y * width + x] = in[(y * previewHeight / height) * previewWidth + x * previewWidth / width];
		}
	}
	(*env)->ReleaseByteArrayElements(env, nv21, in, JNI_ABORT);
	(*env)->SetByteArrayRegion(env, encodeBuf, 0, pixels, (const jbyte *) frame);
	for (int i = 0; i < MAX_VIDEO_TASKS; i++) {
		VideoTask *d = &video_tasks[i];
		if (d->task && !strcmp(d->number, t->number)) {
			if (d->width != width || d->height != height) {
				d->width = width;
				d->height = height;
				emit_to(env, d->task, "setVideoOutInfo", "(IIIIII)I", "iiiiii", 0, STUB_VIDEO_FPS, pixels * 8 * STUB_VIDEO_FPS,
						1, width, height);
			}
			emit_to(env, d->task, "WriteVideoData", "([BII)I", "Rii", frame, pixels, pixels, iFrameFlag);
		}
	}
	free(frame);
	pthread_mutex_unlock(&lock);
	return pixels;
}

/* ---------------------------------------------------------------- dispatch notices */

/* Lock group (1002), device ids (1007) and watermark (1014) are accepted; an open-lock request
 * (1000) is confirmed with UCT_COOM_Notify; a group's online state (1011) is answered with
 * UCT_GroupOnLineStateChanged. */
JNI(UCTCOMMReq)(JNIEnv *env, jclass cls, jint type, jint a1, jint a2, jint a3, jstring s1, jstring s2, jstring s3) {
	char t1[TEXT], t2[TEXT], t3[TEXT];
	text(env, s1, t1);
	if (type == COMM_OPEN_LOCK) {
		emit("UCT_COOM_Notify", "(IIIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", "iiiisss", COOM_OPEN_LOCK_CFM,
				a1, a2, a3, t1, text(env, s2, t2), text(env, s3, t3));
	} else if (type == COMM_GROUP_ONLINE) {
		pthread_mutex_lock(&lock);
		Group *g = find_group(t1);
		int users = 0, online = 0;
		for (int i = 0; g && i < g->member_count; i++) {
			if (!find_group(g->members[i])) {
				users++;
				online += is_me(g->members[i]);
			}
		}
		emit("UCT_GroupOnLineStateChanged", "(ILjava/lang/String;Ljava/lang/String;III)I", "issiii", g ? 0 : GROUP_NOT_FOUND, t1,
				g ? g->name : "", online ? STATE_ONLINE : STATE_OFFLINE, users, online);
		pthread_mutex_unlock(&lock);
	}
	return 0;
}

/* ---------------------------------------------------------------- sound */

static int gain_of(jint gain) {
	return gain < 0 ? 0 : gain > GAIN_FULL ? GAIN_FULL : gain;
}

/* scales 16-bit little-endian PCM by gain / GAIN_FULL */
static void apply_gain(char *pcm, int len, int gain) {
	for (int i = 0; i + 1 < len; i += 2) {
		int sample = (int16_t) ((uint8_t) pcm[i] | ((uint8_t) pcm[i + 1] << 8)) * gain / GAIN_FULL;
		pcm[i] = (char) (sample & 0xFF);
		pcm[i + 1] = (char) ((sample >> 8) & 0xFF);
	}
}

/* the microphone's gain scales what the loop-back takes, the speaker's what it plays */
JNI(setMicGain)(JNIEnv *env, jclass cls, jint gain) {
	pthread_mutex_lock(&lock);
	mic_gain = gain_of(gain);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNI(setSpeakerGain)(JNIEnv *env, jclass cls, jint gain) {
	pthread_mutex_lock(&lock);
	speaker_gain = gain_of(gain);
	pthread_mutex_unlock(&lock);
	return 0;
}

/* buffers and device changes of the 001 audio path: the loop-back sound needs none */
JNI(setVEBufSize)(JNIEnv *env, jclass cls, jint micSize, jint speakSize) {
	return 0;
}

JNI(NotifyWaveDeviceChanged)(JNIEnv *env, jclass cls) {
	return 0;
}

JNI(UCTSetVolume)(JNIEnv *env, jclass cls, jint level) {
	return 0;
}

/* PCM that the loop-back plays, at the microphone's gain: the oldest is dropped when the buffer is
 * full */
static void audio_put(const char *input, int len) {
	char *pcm = malloc((size_t) (len > 0 ? len : 1));
	memcpy(pcm, input, (size_t) (len > 0 ? len : 0));
	pthread_mutex_lock(&lock);
	apply_gain(pcm, len, mic_gain);
	if (record_audio) {
		record_chunk('A', pcm, len);
	}
	for (int i = 0; i < len; i++) {
		audio[(audio_start + audio_count) % AUDIO_BUFFER] = pcm[i];
		if (audio_count < AUDIO_BUFFER) {
			audio_count++;
		} else {
			audio_start = (audio_start + 1) % AUDIO_BUFFER;
		}
	}
	pthread_mutex_unlock(&lock);
	free(pcm);
}

/* the terminal's microphone, played back by GetPlayData */
JNI(PutMicData)(JNIEnv *env, jclass cls, jbyteArray data, jint len, jint delay) {
	jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
	audio_put((const char *) pcm, len);
	(*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
	return 0;
}

/* @return the bytes filled; with force, what is missing is silence and len bytes are filled */
JNI(GetPlayData)(JNIEnv *env, jclass cls, jbyteArray data, jint len, jint force) {
	jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
	int n = 0;
	pthread_mutex_lock(&lock);
	for (; n < len && audio_count > 0; n++, audio_count--) {
		pcm[n] = (jbyte) audio[audio_start];
		audio_start = (audio_start + 1) % AUDIO_BUFFER;
	}
	apply_gain((char *) pcm, n, speaker_gain);
	pthread_mutex_unlock(&lock);
	if (force) {
		memset(pcm + n, 0, (size_t) (len - n));
		n = len;
	}
	(*env)->ReleaseByteArrayElements(env, data, pcm, 0);
	return n;
}

JNI(setPhoneComment)(JNIEnv *env, jclass cls, jstring jDst, jstring jSrc, jstring jInfo, jbyteArray out, jint outLen) {
	char dst[TEXT], src[TEXT], info[TEXT], reply[TEXT] = "";
	text(env, jDst, dst);
	text(env, jSrc, src);
	text(env, jInfo, info);
	if (out) {
		jsize n = (*env)->GetArrayLength(env, out);
		n = outLen < n ? outLen : n;
		(*env)->GetByteArrayRegion(env, out, 0, n < TEXT - 1 ? n : TEXT - 1, (jbyte *) reply);
	}
	pthread_mutex_lock(&lock);
	if (is_me(dst)) {
		emit("UCT_PhoneComment", "(Ljava/lang/String;Ljava/lang/String;[BLjava/lang/String;I)I", "ssBsi", dst, src, info, reply,
				(int) strlen(reply));
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

/* ---------------------------------------------------------------- organisation */

static int is_member(Group *g, const char *number) {
	for (int i = 0; i < g->member_count; i++) {
		if (strcmp(g->members[i], number) == 0) {
			return 1;
		}
	}
	return 0;
}

static void presence_changed(const char *number, int state) {
	Group *g = find_group(subscribed);
	emit("UCT_QueryUDataInd", "(Ljava/lang/String;I)I", "si", number, state);
	if (g && is_member(g, number)) {
		emit("UCT_GetUctGrpDataFormIdx", "(IILjava/lang/String;)I", "iis", 0, 3, subscribed);
	}
}

static jbyteArray utf8(JNIEnv *env, const char *s) {
	jsize n = (jsize) strlen(s) + 1;
	jbyteArray bytes = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
	return bytes;
}

/* Calls result.method(byte[]...[, int, int]) with NUL-terminated UTF-8 texts. */
static void append(JNIEnv *env, jobject result, const char *method, const char *sig, const char *a, const char *b,
		const char *c, const char *d, int type, int state) {
	jclass cls = (*env)->GetObjectClass(env, result);
	jmethodID id = (*env)->GetMethodID(env, cls, method, sig);
	jbyteArray ba = utf8(env, a), bb = utf8(env, b), bc = utf8(env, c);
	if (id && d) {
		jbyteArray bd = utf8(env, d);
		(*env)->CallIntMethod(env, result, id, ba, bb, bc, bd);
		(*env)->DeleteLocalRef(env, bd);
	} else if (id) {
		(*env)->CallIntMethod(env, result, id, ba, bb, bc, type, state);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, ba);
	(*env)->DeleteLocalRef(env, bb);
	(*env)->DeleteLocalRef(env, bc);
	(*env)->DeleteLocalRef(env, cls);
}

JNI(UCTQueryGList)(JNIEnv *env, jclass cls, jstring jGid, jobject result) {
	char gid[TEXT];
	text(env, jGid, gid);
	pthread_mutex_lock(&lock);
	for (int i = 0; i < group_count; i++) {
		Group *g = &groups[i];
		if (g->id[0] && (!gid[0] || strcmp(g->id, gid) == 0)) {
			append(env, result, "appendGroup", "([B[B[B[B)I", g->id, g->name, g->admin, "", 0, 0);
		}
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

/* the members of a group: users with their state, subgroups as TYPE_SUBGROUP entries */
static int query_members(JNIEnv *env, jstring jGid, jobject result) {
	char gid[TEXT];
	text(env, jGid, gid);
	pthread_mutex_lock(&lock);
	Group *g = find_group(gid);
	for (int i = 0; g && i < g->member_count; i++) {
		const char *m = g->members[i];
		Group *sub = find_group(m);
		if (sub) {
			append(env, result, "appendUsr", "([B[B[BII)I", m, sub->name, "", NULL, TYPE_SUBGROUP, STATE_OFFLINE);
		} else {
			append(env, result, "appendUsr", "([B[B[BII)I", m, name_of(m), "", NULL, TYPE_TERMINAL,
					is_me(m) ? STATE_ONLINE : STATE_OFFLINE);
		}
	}
	pthread_mutex_unlock(&lock);
	return g ? 0 : -1;
}

JNI(UCTQueryUList)(JNIEnv *env, jclass cls, jstring jGid, jobject result) {
	return query_members(env, jGid, result);
}

JNI(QuerySubscibeUList)(JNIEnv *env, jclass cls, jstring jGid, jobject result) {
	return query_members(env, jGid, result);
}

/* subscribes to a group: its membership now, its changes later */
JNI(QueryGListFormIdx)(JNIEnv *env, jclass cls, jstring jGid) {
	char gid[TEXT];
	text(env, jGid, gid);
	pthread_mutex_lock(&lock);
	int found = find_group(gid) != NULL;
	snprintf(subscribed, TEXT, "%s", found ? gid : "");
	emit("UCT_GetUctGrpDataFormIdx", "(IILjava/lang/String;)I", "iis", found ? 0 : GROUP_NOT_FOUND, 1, gid);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNI(CancelQueryGListFormIdx)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	subscribed[0] = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

/* userList holds userNum member numbers, each ending in a NUL byte; the creator joins as admin. */
JNI(UctCreateGroupRequest)(JNIEnv *env, jclass cls, jstring jDn, jstring jName, jint type, jint expire, jint userNum,
		jbyteArray userList, jint listLen) {
	char dn[TEXT], name[TEXT], list[MAX_MEMBERS * TEXT] = "";
	int id = 0;
	text(env, jDn, dn);
	text(env, jName, name);
	if (userList) {
		jsize n = (*env)->GetArrayLength(env, userList);
		n = listLen < n ? listLen : n;
		(*env)->GetByteArrayRegion(env, userList, 0, n < (jsize) sizeof list - 1 ? n : (jsize) sizeof list - 1, (jbyte *) list);
	}
	pthread_mutex_lock(&lock);
	for (int i = 0; i < group_count; i++) {
		id = atoi(groups[i].id) > id ? atoi(groups[i].id) : id;
	}
	Group *g = group_count < MAX_GROUPS ? &groups[group_count] : NULL;
	if (g) {
		memset(g, 0, sizeof *g);
		snprintf(g->id, TEXT, "%d", id + 1);
		snprintf(g->name, TEXT, "%s", name);
		snprintf(g->admin, TEXT, "%s", dn);
		snprintf(g->members[g->member_count++], TEXT, "%s", dn);
		for (const char *m = list; *m && g->member_count < MAX_MEMBERS && g->member_count <= userNum; m += strlen(m) + 1) {
			if (!is_member(g, m)) {
				snprintf(g->members[g->member_count++], TEXT, "%s", m);
			}
		}
		group_count++;
	}
	emit("UCT_CreateGroupCfm", "(ILjava/lang/String;Ljava/lang/String;)I", "iss", g ? 0 : GROUP_NOT_ALLOWED, g ? g->id : "", dn);
	if (g) {
		emit("UCT_UctGDataInd", "()I", "");
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

/* Only the admin of a group deletes it; a member quits it. */
static int change_group(JNIEnv *env, jstring jDn, jstring jGid, int delete, const char *callback) {
	char dn[TEXT], gid[TEXT];
	int ret;
	text(env, jDn, dn);
	text(env, jGid, gid);
	pthread_mutex_lock(&lock);
	Group *g = find_group(gid);
	ret = !g ? GROUP_NOT_FOUND : delete ? (strcmp(g->admin, dn) ? GROUP_NOT_ALLOWED : 0) : !is_member(g, dn);
	if (ret == 0 && delete) {
		g->id[0] = 0;
	} else if (ret == 0) {
		for (int i = 0; i < g->member_count; i++) {
			if (strcmp(g->members[i], dn) == 0) {
				memmove(g->members[i], g->members[i + 1], (size_t) (g->member_count - i - 1) * TEXT);
				g->member_count--;
				break;
			}
		}
	}
	emit(callback, "(ILjava/lang/String;Ljava/lang/String;)I", "iss", ret, gid, dn);
	if (ret == 0) {
		emit("UCT_UctGDataInd", "()I", "");
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNI(UctDeleteGroupRequest)(JNIEnv *env, jclass cls, jstring jDn, jstring jGid) {
	return change_group(env, jDn, jGid, 1, "UCT_DeleteGroupCfm");
}

JNI(UctQuitGroupRequest)(JNIEnv *env, jclass cls, jstring jDn, jstring jGid) {
	return change_group(env, jDn, jGid, 0, "UCT_QuitGroupCfm");
}

/* ---------------------------------------------------------------- short messages */

static void keep_message(const char *sms_id, int group, int recv_cfm) {
	Message *m = &messages[next_message++ % MAX_MESSAGES];
	snprintf(m->sms_id, TEXT, "%s", sms_id);
	snprintf(m->sender, TEXT, "%s", login_number);
	m->group = group;
	m->recv_cfm = recv_cfm;
}

/* Sends a short message to a user (P2P) or to the members of a group (P2MP). A message to the
 * own number, or to a group that holds it, comes back to it. */
static int send_message(JNIEnv *env, jstring jDst, jstring jSmsId, int type, int seq, int recvCfm, int notify, int len,
		jstring jText, int group) {
	char dst[TEXT], sms_id[TEXT];
	const char *body = jText ? (*env)->GetStringUTFChars(env, jText, NULL) : "";
	text(env, jDst, dst);
	text(env, jSmsId, sms_id);
	pthread_mutex_lock(&lock);
	Group *g = group ? find_group(dst) : NULL;
	int ok = login_number[0] && (group ? g != NULL : find_user(dst) != NULL);
	emit("UCT_MSG_EastoneResult", "(ILjava/lang/String;)I", "is", !ok, sms_id);
	if (ok) {
		keep_message(sms_id, group, recvCfm);
	}
	if (ok && !group && is_me(dst)) {
		emit("UCT_P2P_Eastone", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIIII[B)I", "sssiiiiib", login_number,
				dst, sms_id, type, seq, recvCfm, notify, len, body);
	} else if (ok && group && is_member(g, login_number)) {
		emit("UCT_P2MP_Eastone", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIIII[B)I",
				"ssssiiiiib", login_number, login_number, sms_id, dst, type, seq, recvCfm, notify, len, body);
	}
	pthread_mutex_unlock(&lock);
	if (jText) {
		(*env)->ReleaseStringUTFChars(env, jText, body);
	}
	return ok ? 0 : -1;
}

JNI(P2PEastTone)(JNIEnv *env, jclass cls, jstring jDst, jstring jSmsId, jint type, jint seq, jint recvCfm, jint notify,
		jint len, jstring jText) {
	return send_message(env, jDst, jSmsId, type, seq, recvCfm, notify, len, jText, 0);
}

JNI(P2MPEastTone)(JNIEnv *env, jclass cls, jstring jDst, jstring jSmsId, jint type, jint seq, jint recvCfm, jint notify,
		jint len, jstring jText) {
	return send_message(env, jDst, jSmsId, type, seq, recvCfm, notify, len, jText, 1);
}

/* The receiver's receipt: it reaches the sender when the message asked for one. */
static int receipt(JNIEnv *env, jstring jDst, jstring jSmsId, int seq, int cfmType, int result, int group) {
	char dst[TEXT], sms_id[TEXT];
	text(env, jDst, dst);
	text(env, jSmsId, sms_id);
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_MESSAGES; i++) {
		Message *m = &messages[i];
		if (m->sms_id[0] && strcmp(m->sms_id, sms_id) == 0 && strcmp(m->sender, dst) == 0 && m->group == group) {
			if (m->recv_cfm) {
				emit(group ? "UCT_P2MP_EastoneCfm" : "UCT_P2P_EastoneCfm",
						"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;III)I", "sssiii", login_number, dst, sms_id,
						seq, cfmType, result);
			}
			m->sms_id[0] = 0;
		}
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNI(P2PEastToneCfm)(JNIEnv *env, jclass cls, jstring jDst, jstring jSmsId, jint seq, jint cfmType, jint result) {
	return receipt(env, jDst, jSmsId, seq, cfmType, result, 0);
}

JNI(P2MPEastToneCfm)(JNIEnv *env, jclass cls, jstring jDst, jstring jSmsId, jint seq, jint cfmType, jint result) {
	return receipt(env, jDst, jSmsId, seq, cfmType, result, 1);
}
