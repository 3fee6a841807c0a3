/*
 * Stand-in for the vendor's upload libraries (liblogic_sendfile and the FastDFS client under it),
 * which can't be had. It does the upload for real into the backend stand-in's storage: the file
 * is copied into the folder named by the Java system property "upload.dir", else the environment
 * variable UPLOAD_DIR, else "target/uploads", under a new unique name, its file_id. The tracker
 * address and the http host that Java passes are not used.
 *
 * The work is done on the calling thread, and the callbacks are called on it before uploadFile
 * returns: UploadFileJNI.onProcessMsg gets the percent copied as a bare decimal ("0".."100"),
 * then UploadFileJNI.onResultMsg gets the JSON result:
 *   {"code":0,"message":"ok","data":{"file_id":…,"user_id":…,"save_path":…,"upload_url":…}}
 * or {"code":2,"message":…} when the file can't be read or stored. upload_url is where the
 * backend stand-in serves the file: the app's RestClient.baseUrl + "/files/upload/" + file_id.
 */
#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

#define DEFAULT_UPLOAD_DIR "target/uploads"
#define DEFAULT_BASE_URL "http://127.0.0.1:8181"
#define FILES_PATH "/files/upload/"

/* A malloc'ed copy of s escaped for a JSON string. */
static char *escaped(const char *s)
{
	char *e = malloc(strlen(s) * 6 + 1), *o = e;
	for (; *s; s++) {
		unsigned char c = (unsigned char) *s;
		if (c == '"' || c == '\\')
			o += sprintf(o, "\\%c", c);
		else if (c < 0x20)
			o += sprintf(o, "\\u%04x", c);
		else
			*o++ = c;
	}
	*o = 0;
	return e;
}

/* A malloc'ed copy of a Java string, or of def when it is null. */
static char *copy_string(JNIEnv *env, jstring s, const char *def)
{
	if (s == NULL)
		return strdup(def);
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return r;
}

/* System.getProperty(name), or null. */
static jstring system_property(JNIEnv *env, const char *name)
{
	jclass c = (*env)->FindClass(env, "java/lang/System");
	jmethodID m = (*env)->GetStaticMethodID(env, c, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, c, m, (*env)->NewStringUTF(env, name));
}

/* The app's backend address, RestClient.baseUrl, or null when there is no such class. */
static jstring rest_base_url(JNIEnv *env)
{
	jclass c = (*env)->FindClass(env, "com/sollario/parent/net/RestClient");
	if (c == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	jfieldID f = (*env)->GetStaticFieldID(env, c, "baseUrl", "Ljava/lang/String;");
	return (jstring) (*env)->GetStaticObjectField(env, c, f);
}

/* Calls UploadFileJNI's static void method(String); returns 0 when it threw. */
static int callback(JNIEnv *env, jclass cls, const char *method, const char *msg)
{
	jmethodID m = (*env)->GetStaticMethodID(env, cls, method, "(Ljava/lang/String;)V");
	jstring s = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticVoidMethod(env, cls, m, s);
	(*env)->DeleteLocalRef(env, s);
	return !(*env)->ExceptionCheck(env);
}

/* Reports the ResponeBase-shaped failure: code 2, the message naming what failed and why. */
static void fail(JNIEnv *env, jclass cls, const char *what, const char *path, int err)
{
	char *p = escaped(path);
	char *json = malloc(strlen(what) + strlen(p) + strlen(strerror(err)) + 64);
	sprintf(json, "{\"code\":2,\"message\":\"%s %s: %s\"}", what, p, strerror(err));
	callback(env, cls, "onResultMsg", json);
	free(json);
	free(p);
}

/* mkdir -p */
static void make_dirs(const char *dir)
{
	char *d = strdup(dir);
	for (char *s = d + 1; *s; s++) {
		if (*s == '/') {
			*s = 0;
			mkdir(d, 0755);
			*s = '/';
		}
	}
	mkdir(d, 0755);
	free(d);
}

/*
 * Creates a new file in dir under a name not used before (time, process and a counter in hex,
 * plus the source file's extension when it is short and alphanumeric); fills id and path.
 */
static int create_unique(const char *dir, const char *src, char *id, char *path)
{
	static unsigned counter;
	const char *name = strrchr(src, '/');
	const char *ext = strrchr(name ? name : src, '.');
	size_t n = ext ? strlen(ext + 1) : 0;
	if (n == 0 || n > 8 || strspn(ext + 1, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789") != n)
		ext = "";
	for (;;) {
		struct timeval tv;
		gettimeofday(&tv, NULL);
		sprintf(id, "%llx%05x%04x%s", (unsigned long long) tv.tv_sec * 1000 + tv.tv_usec / 1000,
				(unsigned) getpid() & 0xfffff, ++counter & 0xffff, ext);
		sprintf(path, "%s/%s", dir, id);
		int fd = open(path, O_WRONLY | O_CREAT | O_EXCL, 0644);
		if (fd >= 0 || errno != EEXIST)
			return fd;
	}
}

/*
 * Copies in to out, reporting each new percent of size through onProcessMsg, "0" first and "100"
 * last. Returns 1 when done, 0 when a callback threw, -1 on a read or write error (errno set).
 */
static int copy(JNIEnv *env, jclass cls, int in, int out, long long size)
{
	char buf[8192], pct[16];
	long long copied = 0;
	int last = 0;
	ssize_t n;
	if (!callback(env, cls, "onProcessMsg", "0"))
		return 0;
	while ((n = read(in, buf, sizeof buf)) > 0) {
		if (write(out, buf, n) != n)
			return -1;
		copied += n;
		int p = size > 0 && copied < size ? (int) (copied * 100 / size) : 100;
		if (p != last && p < 100) {
			last = p;
			sprintf(pct, "%d", p);
			if (!callback(env, cls, "onProcessMsg", pct))
				return 0;
		}
	}
	if (n < 0)
		return -1;
	return callback(env, cls, "onProcessMsg", "100");
}

/* Uploads src for user into dir and reports the result. */
static void upload(JNIEnv *env, jclass cls, const char *src, const char *user, const char *dir, const char *base)
{
	struct stat st;
	int in = open(src, O_RDONLY);
	if (in < 0 || fstat(in, &st) != 0 || !S_ISREG(st.st_mode)) {
		fail(env, cls, "无法读取文件", src, in < 0 ? errno : EISDIR);
		if (in >= 0)
			close(in);
		return;
	}
	char id[64], *path = malloc(strlen(dir) + sizeof id + 1);
	make_dirs(dir);
	int out = create_unique(dir, src, id, path);
	if (out < 0) {
		fail(env, cls, "无法保存到", dir, errno);
	} else {
		int done = copy(env, cls, in, out, st.st_size);
		int err = errno;
		if (close(out) != 0 && done == 1) {
			done = -1;
			err = errno;
		}
		if (done != 1)
			unlink(path);
		if (done == -1)
			fail(env, cls, "无法复制文件", src, err);
		if (done == 1) {
			char *eid = escaped(id), *euser = escaped(user), *epath = escaped(path), *ebase = escaped(base);
			char *json = malloc(strlen(eid) * 2 + strlen(euser) + strlen(epath) + strlen(ebase) + 160);
			sprintf(json, "{\"code\":0,\"message\":\"ok\",\"data\":{\"file_id\":\"%s\",\"user_id\":\"%s\","
					"\"save_path\":\"%s\",\"upload_url\":\"%s" FILES_PATH "%s\"}}", eid, euser, epath, ebase, eid);
			callback(env, cls, "onResultMsg", json);
			free(json);
			free(eid);
			free(euser);
			free(epath);
			free(ebase);
		}
	}
	close(in);
	free(path);
}

/* The vendor's logging, tracker and thread settings don't apply here: nothing to set up. */
JNIEXPORT void JNICALL Java_com_android_education_jni_UploadFileJNI_uploadInit(JNIEnv *env, jclass cls,
		jint logType, jint keepAliveInterval, jstring serverList, jstring defaultGroup,
		jint threadNum, jint speedKbps)
{
}

/*
 * Java's parameter names don't match what it passes (see UploadFileApi): the third argument
 * ("category") is the user id, the fifth ("className") the local file's path; the rest is unused.
 */
JNIEXPORT void JNICALL Java_com_android_education_jni_UploadFileJNI_uploadFile(JNIEnv *env, jclass cls,
		jstring mode, jint enterpriseId, jstring userId, jstring headUrl, jstring filePath,
		jint fileType, jstring upFileUrl, jstring uploadFileReq, jstring userRole, jstring userName)
{
	const char *env_dir = getenv("UPLOAD_DIR");
	char *src = copy_string(env, filePath, "");
	char *user = copy_string(env, userId, "");
	char *dir = copy_string(env, system_property(env, "upload.dir"), env_dir ? env_dir : DEFAULT_UPLOAD_DIR);
	char *base = copy_string(env, rest_base_url(env), DEFAULT_BASE_URL);
	upload(env, cls, src, user, dir, base);
	free(src);
	free(user);
	free(dir);
	free(base);
}

/* Nothing is held between calls, so releasing is a no-op, however often it is called. */
JNIEXPORT void JNICALL Java_com_android_education_jni_UploadFileJNI_uploadRelease(JNIEnv *env, jclass cls)
{
}
