/*
 * Stand-in for the Qt side's native library (the Qt C++ app, which can't be had here): its only
 * function is JniMessenger's native binaryFileLoaded, which prints what the Java side reports.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_org_qtproject_example_jnimessenger_JniMessenger_binaryFileLoaded(
        JNIEnv *env, jclass cls, jboolean loaded, jint size)
{
    fprintf(stderr, "binaryFileLoaded %s %d\n", loaded ? "true" : "false", (int) size);
}
