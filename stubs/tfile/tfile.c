/*
 * Stand-in for the closed file-transfer client library "tfile" (loaded by TFileSdk through JNA).
 *
 * It is not the real client: it plays both the client and its server. The server's files live
 * under the folder named by the environment variable UCT_STUB_FILE_ROOT; a remote path (with '/'
 * or '\' separators) is taken relative to it. Its address is UCT_STUB_HOST (default 127.0.0.1);
 * transfers reach it on the port after UCT_STUB_FILE_PORT (default 6000, the ops' port), and fail
 * to connect elsewhere. Transfers copy files between that folder and local paths, each on its own thread with
 * progress notices; file operations are answered through the op callback from the library's own
 * thread. Error codes: 1 connect (no server folder), 2 file.
 */
#define _GNU_SOURCE
#include <dirent.h>
#include <errno.h>
#include <fnmatch.h>
#include <limits.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

#define MAX_TRANS 64
#define CHUNK (64 * 1024)
#define TEXT 256

enum { NOTIFY_PROGRESS = 0, NOTIFY_ERROR = 1 };
enum { ERROR_CONNECT = 1, ERROR_FILE = 2 };
enum { OP_CONNECT = 0, OP_FILE_LIST = 2, OP_ADD_FOLDER = 4, OP_DEL_FILE = 6 };

#pragma pack(push, 1)
typedef struct {
	int64_t offset;
	int64_t file_size;
	int32_t rate;
	int32_t dur;
} TF_NOTIFY_DATA_PROGRESS;

typedef struct {
	uint8_t is_up;
	int32_t notify_type;
	union {
		TF_NOTIFY_DATA_PROGRESS progress;
		int32_t error_code;
	} u;
} TF_TRANS_NOTIFY_DATA;

typedef struct {
	int32_t is_folder;
	char name[TEXT];
	int64_t size;
	int64_t mod_time;
} TF_OP_NOTIFY_FILE_LIST_NODE;

typedef struct {
	int32_t op_type;
	int32_t error_code;
	union {
		struct {
			char dir[TEXT];
			char wildcard[TEXT];
			int32_t count;
			TF_OP_NOTIFY_FILE_LIST_NODE *node;
		} file_list;
		struct {
			char dir[TEXT];
			char name[TEXT];
		} add_folder, del_file;
	} u;
} TF_OP_NOTIFY_DATA;
#pragma pack(pop)

typedef void (*test_cb_t)(void);
typedef int (*trans_cb_t)(TF_TRANS_NOTIFY_DATA *, int, int);
typedef int (*op_cb_t)(TF_OP_NOTIFY_DATA *, int, int);

typedef struct {
	int index;
	int up;
	char from[PATH_MAX];
	char to[PATH_MAX];
	trans_cb_t cb;
	int context;
	volatile int closed;
} Trans;

/* one queued file operation */
typedef struct Op {
	int type;
	char dir[TEXT];
	char arg[TEXT];
	int context;
	struct Op *next;
} Op;

static test_cb_t test_cb;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static Trans *transfers[MAX_TRANS];
static int next_index;
static op_cb_t op_cb;
static pthread_t op_thread;
static int op_open;
static int op_count;
static Op *op_head, *op_tail;

void tf_client_init(void) {
}

static void *run_test_cb(void *unused) {
	test_cb();
	return NULL;
}

/* Keeps the hook and calls it once from a thread of the library's own, as its transfers do. */
void set_test_cb(test_cb_t cb) {
	pthread_t thread;
	test_cb = cb;
	if (cb && pthread_create(&thread, NULL, run_test_cb, NULL) == 0) {
		pthread_detach(thread);
	}
}

/* ---------------------------------------------------------------- paths */

/* <root>/<remote>, with '\' taken as '/'; 0 when there is no server folder */
static int server_path(const char *remote, char *out) {
	const char *root = getenv("UCT_STUB_FILE_ROOT");
	struct stat st;
	if (!root || stat(root, &st) != 0 || !S_ISDIR(st.st_mode)) {
		return 0;
	}
	snprintf(out, PATH_MAX, "%s/%s", root, remote ? remote : "");
	for (char *p = out + strlen(root); *p; p++) {
		*p = *p == '\\' ? '/' : *p;
	}
	return 1;
}

static const char *base_name(const char *path) {
	const char *slash = strrchr(path, '/'), *back = strrchr(path, '\\');
	const char *last = slash > back ? slash : back;
	return last ? last + 1 : path;
}

static int is_dir(const char *path) {
	struct stat st;
	return stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

/* creates the folders of path, the last one too when whole */
static void make_dirs(const char *path, int whole) {
	char dir[PATH_MAX];
	snprintf(dir, sizeof dir, "%s", path);
	for (char *p = dir + 1; *p; p++) {
		if (*p == '/') {
			*p = 0;
			mkdir(dir, 0755);
			*p = '/';
		}
	}
	if (whole) {
		mkdir(dir, 0755);
	}
}

static int64_t now_ms(void) {
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return (int64_t) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* ---------------------------------------------------------------- transfers */

static void notify_error(Trans *t, int code) {
	TF_TRANS_NOTIFY_DATA data = { (uint8_t) t->up, NOTIFY_ERROR, { .error_code = code } };
	t->cb(&data, t->index, t->context);
}

static void *run_transfer(void *arg) {
	Trans *t = arg;
	FILE *in = t->from[0] ? fopen(t->from, "rb") : NULL;
	FILE *out = NULL;
	struct stat st;
	if (!t->from[0]) {
		notify_error(t, ERROR_CONNECT);
	} else if (!in || fstat(fileno(in), &st) != 0 || !S_ISREG(st.st_mode) || !(out = fopen(t->to, "wb"))) {
		notify_error(t, ERROR_FILE);
	} else {
		char *buf = malloc(CHUNK);
		int64_t start = now_ms(), offset = 0;
		TF_TRANS_NOTIFY_DATA data = { (uint8_t) t->up, NOTIFY_PROGRESS, { .progress = { 0, st.st_size, 0, 0 } } };
		t->cb(&data, t->index, t->context);
		while (!t->closed && offset < st.st_size) {
			size_t n = fread(buf, 1, CHUNK, in);
			if (n == 0 || fwrite(buf, 1, n, out) != n) {
				notify_error(t, ERROR_FILE);
				break;
			}
			offset += (int64_t) n;
			if (offset == st.st_size) {
				fflush(out);
			}
			if (t->closed) {
				break;
			}
			int64_t dur = now_ms() - start;
			TF_TRANS_NOTIFY_DATA progress = { (uint8_t) t->up, NOTIFY_PROGRESS,
					{ .progress = { offset, st.st_size, (int32_t) (offset * 1000 / (dur + 1)), (int32_t) dur } } };
			t->cb(&progress, t->index, t->context);
		}
		free(buf);
	}
	if (in) {
		fclose(in);
	}
	if (out) {
		fclose(out);
	}
	pthread_mutex_lock(&lock);
	transfers[t->index % MAX_TRANS] = NULL;
	pthread_mutex_unlock(&lock);
	free(t);
	return NULL;
}

static int start_transfer(Trans *t) {
	pthread_t thread;
	int placed = 0;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_TRANS && !placed; i++, next_index++) {
		if (!transfers[next_index % MAX_TRANS]) {
			t->index = next_index;
			transfers[next_index % MAX_TRANS] = t;
			placed = 1;
		}
	}
	pthread_mutex_unlock(&lock);
	if (!placed || pthread_create(&thread, NULL, run_transfer, t) != 0) {
		free(t);
		return -1;
	}
	pthread_detach(thread);
	return t->index;
}

/* whether a transfer is addressed to the stand-in's server */
static int is_server(const char *ip, int port) {
	const char *host = getenv("UCT_STUB_HOST"), *op_port = getenv("UCT_STUB_FILE_PORT");
	return ip && strcmp(ip, host && *host ? host : "127.0.0.1") == 0
			&& port == (op_port && *op_port ? atoi(op_port) : 6000) + 1;
}

/* <root>/<dst_path>/<rename or the local file's name> gets a copy of the local file name */
int tf_create_up_trans(const char *ip, int port, const char *name, const char *rename, int is_overwrite,
		const char *dst_path, int reconnect_max_dur, trans_cb_t cb, int context) {
	Trans *t = calloc(1, sizeof(Trans));
	char dir[PATH_MAX];
	t->up = 1;
	t->cb = cb;
	t->context = context;
	if (is_server(ip, port) && server_path(dst_path, dir)) {
		make_dirs(dir, 1);
		snprintf(t->from, PATH_MAX, "%s", name);
		snprintf(t->to, PATH_MAX, "%s/%s", dir, rename && *rename ? rename : base_name(name));
	}
	return start_transfer(t);
}

/* local_path gets a copy of <root>/<name>; a folder gets it under the file's own name */
int tf_create_down_trans(const char *ip, int port, const char *name, const char *local_path, int reconnect_max_dur,
		trans_cb_t cb, int context) {
	Trans *t = calloc(1, sizeof(Trans));
	t->cb = cb;
	t->context = context;
	if (is_server(ip, port) && server_path(name, t->from)) {
		if (is_dir(local_path)) {
			snprintf(t->to, PATH_MAX, "%s/%s", local_path, base_name(name));
		} else {
			snprintf(t->to, PATH_MAX, "%s", local_path);
		}
	}
	return start_transfer(t);
}

void tf_close_trans(int index) {
	pthread_mutex_lock(&lock);
	Trans *t = transfers[index % MAX_TRANS];
	if (index >= 0 && t && t->index == index) {
		t->closed = 1;
	}
	pthread_mutex_unlock(&lock);
}

/* ---------------------------------------------------------------- file operations */

static void list_files(TF_OP_NOTIFY_DATA *data, const char *dir, const char *wildcard) {
	char path[PATH_MAX], entry[PATH_MAX];
	DIR *d = server_path(dir, path) ? opendir(path) : NULL;
	struct dirent *e;
	struct stat st;
	snprintf(data->u.file_list.dir, TEXT, "%s", dir);
	snprintf(data->u.file_list.wildcard, TEXT, "%s", wildcard);
	data->error_code = d ? 0 : ERROR_FILE;
	while (d && (e = readdir(d))) {
		snprintf(entry, sizeof entry, "%s/%s", path, e->d_name);
		if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0 || stat(entry, &st) != 0
				|| fnmatch(*wildcard ? wildcard : "*", e->d_name, 0) != 0) {
			continue;
		}
		int n = data->u.file_list.count++;
		data->u.file_list.node = realloc(data->u.file_list.node, (size_t) (n + 1) * sizeof(TF_OP_NOTIFY_FILE_LIST_NODE));
		TF_OP_NOTIFY_FILE_LIST_NODE *node = &data->u.file_list.node[n];
		node->is_folder = S_ISDIR(st.st_mode);
		snprintf(node->name, TEXT, "%s", e->d_name);
		node->size = st.st_size;
		node->mod_time = st.st_mtime;
	}
	if (d) {
		closedir(d);
	}
}

static void run_op(Op *op, int index) {
	TF_OP_NOTIFY_DATA data;
	char path[PATH_MAX], rel[2 * TEXT + 2];
	memset(&data, 0, sizeof data);
	data.op_type = op->type;
	if (op->type == OP_CONNECT) {
		data.error_code = server_path("", path) ? 0 : ERROR_CONNECT;
	} else if (op->type == OP_FILE_LIST) {
		list_files(&data, op->dir, op->arg);
	} else {
		snprintf(data.u.add_folder.dir, TEXT, "%s", op->dir);
		snprintf(data.u.add_folder.name, TEXT, "%s", op->arg);
		snprintf(rel, sizeof rel, "%s/%s", op->dir, op->arg);
		if (!server_path(rel, path)) {
			data.error_code = ERROR_CONNECT;
		} else if (op->type == OP_ADD_FOLDER) {
			data.error_code = mkdir(path, 0755) == 0 || errno == EEXIST ? 0 : ERROR_FILE;
		} else {
			data.error_code = unlink(path) == 0 ? 0 : ERROR_FILE;
		}
	}
	op_cb(&data, index, op->context);
	free(data.op_type == OP_FILE_LIST ? data.u.file_list.node : NULL);
}

static void *op_loop(void *unused) {
	pthread_mutex_lock(&lock);
	while (op_open) {
		Op *op = op_head;
		if (!op) {
			pthread_cond_wait(&wake, &lock);
			continue;
		}
		op_head = op->next;
		op_tail = op_head ? op_tail : NULL;
		int index = op_count++;
		pthread_mutex_unlock(&lock);
		run_op(op, index);
		free(op);
		pthread_mutex_lock(&lock);
	}
	pthread_mutex_unlock(&lock);
	return NULL;
}

static int queue_op(int type, const char *dir, const char *arg, int context) {
	pthread_mutex_lock(&lock);
	int open = op_open;
	if (open) {
		Op *op = calloc(1, sizeof(Op));
		op->type = type;
		op->context = context;
		snprintf(op->dir, TEXT, "%s", dir ? dir : "");
		snprintf(op->arg, TEXT, "%s", arg ? arg : "");
		if (op_tail) {
			op_tail->next = op;
		} else {
			op_head = op;
		}
		op_tail = op;
		pthread_cond_signal(&wake);
	}
	pthread_mutex_unlock(&lock);
	return open;
}

void tf_close_op(void);

/* opens the op channel: its first notice says whether the server can be reached */
void tf_open_op(const char *ip, int port, int reconnect_max_dur, op_cb_t cb) {
	tf_close_op();
	pthread_mutex_lock(&lock);
	op_cb = cb;
	op_open = 1;
	pthread_mutex_unlock(&lock);
	pthread_create(&op_thread, NULL, op_loop, NULL);
	queue_op(OP_CONNECT, "", "", 0);
}

/* no op callback is called after this returns */
void tf_close_op(void) {
	pthread_mutex_lock(&lock);
	int open = op_open;
	op_open = 0;
	pthread_cond_signal(&wake);
	pthread_mutex_unlock(&lock);
	if (open && !pthread_equal(op_thread, pthread_self())) {
		pthread_join(op_thread, NULL);
	}
	pthread_mutex_lock(&lock);
	while (op_head) {
		Op *op = op_head;
		op_head = op->next;
		free(op);
	}
	op_tail = NULL;
	pthread_mutex_unlock(&lock);
}

int tf_op_get_file_list(const char *dir, const char *wildcard, int context) {
	return queue_op(OP_FILE_LIST, dir, wildcard, context);
}

int tf_op_add_folder(const char *dir, const char *folder, int context) {
	return queue_op(OP_ADD_FOLDER, dir, folder, context);
}

int tf_op_del_file(const char *dir, const char *file_name, int context) {
	return queue_op(OP_DEL_FILE, dir, file_name, context);
}
