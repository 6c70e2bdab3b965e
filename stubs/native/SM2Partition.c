/*
 * Stand-in for libSM2Partition.so: the 8 native methods of
 * quatetix.saas.mobileshield.sdk.business.utils.RequestMethodSM2. Each forwards to the static method
 * of the same name in standin.shield.SM2PartitionNatives (found through the caller's class loader),
 * which does the two-party SM2 maths with BouncyCastle.
 * FindClass from a native method searches the class loader of RequestMethodSM2, so under Robolectric
 * the helper is the one of the same sandbox.
 */
#include <jni.h>

#define HELPER "standin/shield/SM2PartitionNatives"

static jmethodID helper(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, HELPER);
    if (*cls == NULL) {
        return NULL;
    }
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

static jbyteArray call2(JNIEnv *env, const char *name, jbyteArray a, jbyteArray b) {
    jclass cls;
    jmethodID m = helper(env, &cls, name, "([B[B)[B");
    return m == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, m, a, b);
}

static jbyteArray call1(JNIEnv *env, const char *name, jbyteArray a) {
    jclass cls;
    jmethodID m = helper(env, &cls, name, "([B)[B");
    return m == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, m, a);
}

#define RM(name) Java_quatetix_saas_mobileshield_sdk_business_utils_RequestMethodSM2_##name

JNIEXPORT jbyteArray JNICALL RM(stepDecrypt)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b) {
    return call2(env, "stepDecrypt", a, b);
}

JNIEXPORT jbyteArray JNICALL RM(combineDecrypt)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b) {
    return call2(env, "combineDecrypt", a, b);
}

JNIEXPORT jbyteArray JNICALL RM(clientRegister)(JNIEnv *env, jobject self, jbyteArray a) {
    return call1(env, "clientRegister", a);
}

JNIEXPORT jbyteArray JNICALL RM(clientBusiness)(JNIEnv *env, jobject self, jbyteArray a) {
    return call1(env, "clientBusiness", a);
}

JNIEXPORT jbyteArray JNICALL RM(encrypt)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b) {
    return call2(env, "encrypt", a, b);
}

JNIEXPORT jbyteArray JNICALL RM(clientDecrypt)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b) {
    return call2(env, "clientDecrypt", a, b);
}

JNIEXPORT jbyteArray JNICALL RM(combineSign)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jbyteArray c) {
    jclass cls;
    jmethodID m = helper(env, &cls, "combineSign", "([B[B[B)[B");
    return m == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, m, a, b, c);
}

JNIEXPORT jboolean JNICALL RM(verify)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jbyteArray c) {
    jclass cls;
    jmethodID m = helper(env, &cls, "verify", "([B[B[B)Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, a, b, c);
}
