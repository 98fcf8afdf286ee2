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
 * The file server that UCT_SetDataTransportInfo names is UCT_STUB_FILE_HOST:UCT_STUB_FILE_PORT
 * (default 127.0.0.1:6000), served by stubs/tfile.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define STUB_VERSION "UCT stand-in engine 1.0"
#define MAX_USERS 256
#define MAX_GROUPS 256
#define MAX_MEMBERS 64
#define MAX_ARGS 16
#define TEXT 128

/* login results of IUCTLoginListener */
#define LOGIN_OK 0
#define USER_DO_NOT_EXIST 1
#define LOGIN_PASSWORD_ERROR 10

typedef struct {
	char number[TEXT];
	char password[TEXT];
	char name[TEXT];
} User;

typedef struct {
	char id[TEXT];
	char name[TEXT];
	char members[MAX_MEMBERS][TEXT];
	int member_count;
} Group;

/* One callback to UCTSvcCallbackWrap, queued for the engine thread. fmt gives each argument's
 * type: i int, j long, s String, b byte[] (NUL-terminated UTF-8). */
typedef struct Event {
	char name[64];
	char sig[256];
	char fmt[MAX_ARGS + 1];
	int64_t num[MAX_ARGS];
	char *str[MAX_ARGS];
	struct Event *next;
} Event;

static JavaVM *jvm;
static jobject callback;
static pthread_t engine_thread;
static int running;
static Event *queue_head, *queue_tail;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;

static User users[MAX_USERS];
static int user_count;
static Group groups[MAX_GROUPS];
static int group_count;
static char login_number[TEXT];

/* ---------------------------------------------------------------- directory */

static void load_directory(void) {
	const char *path = getenv("UCT_STUB_DIRECTORY");
	FILE *f = path ? fopen(path, "r") : NULL;
	char line[1024];
	user_count = group_count = 0;
	if (!f) {
		fprintf(stderr, "stub engine: no directory (UCT_STUB_DIRECTORY=%s)\n", path ? path : "");
		return;
	}
	while (fgets(line, sizeof line, f)) {
		User *u = &users[user_count];
		Group *g = &groups[group_count];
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

/* Queues a callback; the variable arguments follow fmt (i: int, j: int64_t, s and b: char *). */
static void emit(const char *name, const char *sig, const char *fmt, ...) {
	Event *e = calloc(1, sizeof(Event));
	va_list ap;
	snprintf(e->name, sizeof e->name, "%s", name);
	snprintf(e->sig, sizeof e->sig, "%s", sig);
	snprintf(e->fmt, sizeof e->fmt, "%s", fmt);
	va_start(ap, fmt);
	for (int i = 0; fmt[i]; i++) {
		if (fmt[i] == 'i') {
			e->num[i] = va_arg(ap, int);
		} else if (fmt[i] == 'j') {
			e->num[i] = va_arg(ap, int64_t);
		} else {
			const char *s = va_arg(ap, const char *);
			e->str[i] = strdup(s ? s : "");
		}
	}
	va_end(ap);
	pthread_mutex_lock(&lock);
	if (queue_tail) {
		queue_tail->next = e;
	} else {
		queue_head = e;
	}
	queue_tail = e;
	pthread_cond_signal(&wake);
	pthread_mutex_unlock(&lock);
}

static void free_event(Event *e) {
	for (int i = 0; i < MAX_ARGS; i++) {
		free(e->str[i]);
	}
	free(e);
}

static void deliver(JNIEnv *env, Event *e) {
	jvalue args[MAX_ARGS];
	jclass cls = (*env)->GetObjectClass(env, callback);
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
			} else {
				jsize n = (jsize) strlen(e->str[i]) + 1;
				jbyteArray bytes = (*env)->NewByteArray(env, n);
				(*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) e->str[i]);
				args[i].l = bytes;
			}
		}
		(*env)->CallIntMethodA(env, callback, method, args);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, cls);
	for (int i = 0; e->fmt[i]; i++) {
		if (e->fmt[i] == 's' || e->fmt[i] == 'b') {
			(*env)->DeleteLocalRef(env, args[i].l);
		}
	}
}

static void *engine_loop(void *unused) {
	JNIEnv *env;
	JavaVMAttachArgs attach = { JNI_VERSION_1_6, "UctStubEngine", NULL };
	(*jvm)->AttachCurrentThread(jvm, (void **) &env, &attach);
	pthread_mutex_lock(&lock);
	while (running) {
		Event *e = queue_head;
		if (!e) {
			pthread_cond_wait(&wake, &lock);
			continue;
		}
		queue_head = e->next;
		if (!queue_head) {
			queue_tail = NULL;
		}
		pthread_mutex_unlock(&lock);
		deliver(env, e);
		free_event(e);
		pthread_mutex_lock(&lock);
	}
	pthread_mutex_unlock(&lock);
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
	pthread_mutex_lock(&lock);
	load_directory();
	login_number[0] = 0;
	running = 1;
	pthread_mutex_unlock(&lock);
	pthread_create(&engine_thread, NULL, engine_loop, NULL);
	return 0;
}

JNI(UCTEnd)(JNIEnv *env, jclass cls) {
	if (!running) {
		return -1;
	}
	pthread_mutex_lock(&lock);
	running = 0;
	pthread_cond_signal(&wake);
	pthread_mutex_unlock(&lock);
	pthread_join(engine_thread, NULL);
	while (queue_head) {
		Event *e = queue_head;
		queue_head = e->next;
		free_event(e);
	}
	queue_tail = NULL;
	(*env)->DeleteGlobalRef(env, callback);
	callback = NULL;
	return 0;
}

JNI(UCTCOMMReq)(JNIEnv *env, jclass cls, jint type, jint a1, jint a2, jint a3, jstring s1, jstring s2, jstring s3) {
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

JNI(UctSetAndroidVm)(JNIEnv *env, jclass cls, jobject vm) {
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
	if (ret == LOGIN_OK) {
		snprintf(login_number, TEXT, "%s", number);
	}
	pthread_mutex_unlock(&lock);
	/* no GPS server of its own: 0 makes the SDK report to the login IP */
	emit("UCT_LoginCfm", "(ILjava/lang/String;JIIILjava/lang/String;Ljava/lang/String;)I", "isjiiiss",
			ret, number, (int64_t) time(NULL), 0, 0, 0, STUB_VERSION, "0");
	return 0;
}

JNI(UCTLogOut)(JNIEnv *env, jclass cls, jint cause) {
	pthread_mutex_lock(&lock);
	login_number[0] = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

static void transport_info(int type, int mode) {
	char me[TEXT];
	pthread_mutex_lock(&lock);
	snprintf(me, TEXT, "%s", login_number);
	pthread_mutex_unlock(&lock);
	emit("UCT_SetDataTransportInfo",
			"(Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I",
			"ssiisissss", me, "", type, mode, setting("UCT_STUB_FILE_HOST", "127.0.0.1"),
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
