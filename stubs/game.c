/*
 * Stand-in for the native game libgame.so (the game is not rebuilt here): each native method of
 * LarryBirdHelper and ProgramViewHelper writes its name and arguments to android.util.Log under
 * the tag "game", through JNI, so a run and a test can read what the game received.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void game_log(JNIEnv *env, const char *fmt, ...)
{
    char buf[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) return; /* exception pending */
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    if (d == NULL) return;
    jstring tag = (*env)->NewStringUTF(env, "game");
    jstring text = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticIntMethod(env, log, d, tag, text);
}

/* Logs a string argument, which may be null. */
#define WITH_UTF(str, var, body) do { \
        const char *var = (str) ? (*env)->GetStringUTFChars(env, (str), NULL) : NULL; \
        body; \
        if (var) (*env)->ReleaseStringUTFChars(env, (str), var); \
    } while (0)
#define S(var) ((var) ? (var) : "(null)")

JNIEXPORT void JNICALL
Java_org_cocos2dx_lib_LarryBirdHelper_larryBirdCallBack(JNIEnv *env, jclass cls, jint code, jstring msg,
                                                        jboolean restart)
{
    WITH_UTF(msg, m, game_log(env, "larryBirdCallBack %d %s %s", (int) code, S(m), restart ? "true" : "false"));
}

JNIEXPORT void JNICALL
Java_org_cocos2dx_lib_LarryBirdHelper_larryBirdAbnormalExitCallBack(JNIEnv *env, jclass cls, jint code,
                                                                    jstring ip, jint port, jint enterType,
                                                                    jint subType, jint gameId)
{
    WITH_UTF(ip, i, game_log(env, "larryBirdAbnormalExitCallBack %d %s %d %d %d %d", (int) code, S(i),
                             (int) port, (int) enterType, (int) subType, (int) gameId));
}

JNIEXPORT void JNICALL
Java_com_callenia_controller_ProgramViewHelper_viewDidLoad(JNIEnv *env, jclass cls, jint callbackId)
{
    game_log(env, "viewDidLoad %d", (int) callbackId);
}

JNIEXPORT void JNICALL
Java_com_callenia_controller_ProgramViewHelper_onPageStarted(JNIEnv *env, jclass cls, jstring url)
{
    WITH_UTF(url, u, game_log(env, "onPageStarted %s", S(u)));
}

JNIEXPORT void JNICALL
Java_com_callenia_controller_ProgramViewHelper_onPageFinished(JNIEnv *env, jclass cls, jstring url)
{
    WITH_UTF(url, u, game_log(env, "onPageFinished %s", S(u)));
}

JNIEXPORT void JNICALL
Java_com_callenia_controller_ProgramViewHelper_onReceivedError(JNIEnv *env, jclass cls, jint errorCode,
                                                              jstring description)
{
    WITH_UTF(description, d, game_log(env, "onReceivedError %d %s", (int) errorCode, S(d)));
}

JNIEXPORT void JNICALL
Java_com_callenia_controller_ProgramViewHelper_onEvaluateJavaScript(JNIEnv *env, jclass cls, jint callbackId,
                                                                   jstring result)
{
    WITH_UTF(result, r, game_log(env, "onEvaluateJavaScript %d %s", (int) callbackId, S(r)));
}

JNIEXPORT void JNICALL
Java_com_callenia_controller_ProgramViewHelper_onPostMessage(JNIEnv *env, jclass cls, jstring message)
{
    WITH_UTF(message, m, game_log(env, "onPostMessage %s", S(m)));
}
