/*
 * native-lib: gives the splash its candidate site addresses.
 * The addresses are not compiled in: they come from the setting (Java system property)
 * "lanreria.domains", a comma-separated list in priority order; unset gives none.
 */
#include <jni.h>
#include <string.h>

#define DOMAINS_SETTING "lanreria.domains"

static jstring read_setting(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) return NULL;
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL) return NULL;
    jstring key = (*env)->NewStringUTF(env, DOMAINS_SETTING);
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
}

/* Copies the part [start, end) of text without its surrounding spaces into out. */
static int trimmed(const char *start, const char *end, char *out, size_t size) {
    while (start < end && (*start == ' ' || *start == '\t')) start++;
    while (end > start && (end[-1] == ' ' || end[-1] == '\t')) end--;
    size_t n = (size_t) (end - start);
    if (n == 0 || n >= size) return 0;
    memcpy(out, start, n);
    out[n] = '\0';
    return 1;
}

JNIEXPORT jobjectArray JNICALL
Java_pro_lanreria_utils_NativeLib_getAllDomainsAddress(JNIEnv *env, jobject thiz) {
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jstring setting = read_setting(env);
    if (setting == NULL) return (*env)->NewObjectArray(env, 0, string_class, NULL);

    const char *text = (*env)->GetStringUTFChars(env, setting, NULL);
    char part[2048];
    jsize count = 0;
    for (const char *p = text;; p++) {
        const char *next = strchr(p, ',');
        if (trimmed(p, next ? next : p + strlen(p), part, sizeof part)) count++;
        if (next == NULL) break;
        p = next;
    }
    jobjectArray result = (*env)->NewObjectArray(env, count, string_class, NULL);
    jsize index = 0;
    for (const char *p = text;; p++) {
        const char *next = strchr(p, ',');
        if (trimmed(p, next ? next : p + strlen(p), part, sizeof part)) {
            jstring address = (*env)->NewStringUTF(env, part);
            (*env)->SetObjectArrayElement(env, result, index++, address);
            (*env)->DeleteLocalRef(env, address);
        }
        if (next == NULL) break;
        p = next;
    }
    (*env)->ReleaseStringUTFChars(env, setting, text);
    return result;
}
