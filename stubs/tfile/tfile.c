/*
 * Stand-in for the closed file-transfer client library "tfile" (loaded by TFileSdk through JNA).
 *
 * It is not the real client: its transfers and file operations work on a folder of this machine
 * that plays the file server, named by the environment variable UCT_STUB_FILE_ROOT.
 */
#include <pthread.h>
#include <stdio.h>

typedef void (*test_cb_t)(void);

static test_cb_t test_cb;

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
