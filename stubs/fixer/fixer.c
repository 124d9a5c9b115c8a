/* Stand-in for the maker's native "fixer" library (libfixer), which cannot be had: processEncrypt returns the digest it is given unchanged. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_lanbedor_main_DynamicFixManager_processEncrypt(JNIEnv *env, jobject self, jstring source)
{
    (void) env;
    (void) self;
    return source;
}
