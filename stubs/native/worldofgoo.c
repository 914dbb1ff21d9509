/*
 * Stand-in for the native game engine (libworldofgoo), which is not part of this repository.
 * It exports every native method that the Java shell declares, so that the shell loads and runs:
 * nativeOnCreate requests no upsell, and everything else does nothing. It must print nothing,
 * since the test runner reads the JVM's standard output.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_elnevel_worldofgoo_WorldOfGoo_nativeOnCreate(JNIEnv *env, jobject activity,
		jboolean seenBefore, jboolean trialMode, jboolean galaxyS2)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_elnevel_worldofgoo_WorldOfGoo_nativeOnStart(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_elnevel_worldofgoo_WorldOfGoo_nativeOnResume(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_elnevel_worldofgoo_WorldOfGoo_nativeOnPause(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_elnevel_worldofgoo_WorldOfGoo_nativeOnStop(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_elnevel_worldofgoo_WorldOfGoo_nativeOnDestroy(JNIEnv *env, jclass cls,
		jboolean configChange) {}

JNIEXPORT void JNICALL Java_com_elnevel_worldofgoo_DemoRenderer_nativeInit(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_elnevel_worldofgoo_DemoRenderer_nativeResize(JNIEnv *env, jclass cls,
		jint width, jint height) {}
JNIEXPORT void JNICALL Java_com_elnevel_worldofgoo_DemoRenderer_nativeTouchEvent(JNIEnv *env, jclass cls,
		jint action, jfloat x, jfloat y) {}
JNIEXPORT void JNICALL Java_com_elnevel_worldofgoo_DemoRenderer_nativeRender(JNIEnv *env, jclass cls,
		jboolean backPressed, jboolean menuPressed) {}
