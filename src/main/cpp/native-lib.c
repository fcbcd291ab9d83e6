/*
 * native-lib: hands the fragments the API's address and key. Both come from the build (Maven's api.url and
 * api.key, given to gcc as API_URL and API_KEY), so that no Java line spells them.
 */
#include <jni.h>

#define STRING_FUNCTION(name, value) \
    JNIEXPORT jstring JNICALL Java_jay_mataji_moraribapu_fragment_##name(JNIEnv *env, jobject self) { \
        return (*env)->NewStringUTF(env, value); \
    }

STRING_FUNCTION(MB_1FragmentGuj_stringFromUrl, API_URL)
STRING_FUNCTION(MB_1FragmentGuj_stringFromMap, API_KEY)
STRING_FUNCTION(MB_1FragmentMore_stringFromurl, API_URL)
STRING_FUNCTION(MB_1FragmentMore_stringFrommap, API_KEY)
