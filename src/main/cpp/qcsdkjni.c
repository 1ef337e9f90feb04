/*
 * qcsdkjni.c - host build of the native half of com.privirix.qcsdk.util.EncryptUtil.
 *
 *   private static native String jniEncAesGcm(String data, byte[] AD, byte[] IV, String key);
 *   private static native String jniDecAesGcm(String data, byte[] AD, byte[] IV, String key);
 *
 * Format (AES-256-GCM, OpenSSL EVP):
 *   key    = SHA-256(UTF-8 bytes of key)                       (32 bytes)
 *   IV     = the 12-byte array passed to jniEncAesGcm (caller makes it random)
 *   AAD    = AD when AD != null
 *   output = standard Base64 (RFC 4648, '=' padded, no line breaks) of IV || ciphertext || tag(16)
 * jniDecAesGcm parses that (the IV argument is ignored: the IV travels in the message) and
 * returns the UTF-8 plaintext, or NULL (Java null) on any failure (bad Base64, too short,
 * wrong key/AD, tampered data, null arguments).
 *
 * Build (host):
 *   gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       src/main/cpp/qcsdkjni.c -o target/native/libqcsdkjni.so -lcrypto
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/crypto.h>
#include <openssl/evp.h>

#define GCM_IV_LEN 12
#define GCM_TAG_LEN 16
#define KEY_LEN 32

/* Java String -> malloc'd standard UTF-8 bytes (String.getBytes("UTF-8")). NULL on failure. */
static unsigned char *utf8_of(JNIEnv *env, jstring s, int *out_len) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    if (cls == NULL) { (*env)->ExceptionClear(env); return NULL; }
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    if (getBytes == NULL || cs == NULL) { (*env)->ExceptionClear(env); return NULL; }
    jbyteArray arr = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, cs);
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env) || arr == NULL) { (*env)->ExceptionClear(env); return NULL; }
    jsize n = (*env)->GetArrayLength(env, arr);
    unsigned char *buf = malloc((size_t) n + 1);
    if (buf != NULL) {
        (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) buf);
        *out_len = (int) n;
    }
    (*env)->DeleteLocalRef(env, arr);
    return buf;
}

/* UTF-8 bytes -> new java.lang.String(bytes, "UTF-8"). NULL on failure. */
static jstring string_of_utf8(JNIEnv *env, const unsigned char *p, int n) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    if (cls == NULL) { (*env)->ExceptionClear(env); return NULL; }
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jbyteArray arr = (*env)->NewByteArray(env, n);
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    if (ctor == NULL || arr == NULL || cs == NULL) { (*env)->ExceptionClear(env); return NULL; }
    (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *) p);
    jstring s = (jstring) (*env)->NewObject(env, cls, ctor, arr, cs);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); s = NULL; }
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, cls);
    return s;
}

/* byte[] -> malloc'd copy (len may be 0). NULL on failure. */
static unsigned char *bytes_of(JNIEnv *env, jbyteArray a, int *out_len) {
    jsize n = (*env)->GetArrayLength(env, a);
    unsigned char *buf = malloc((size_t) n + 1);
    if (buf != NULL) {
        (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) buf);
        *out_len = (int) n;
    }
    return buf;
}

static int derive_key(const unsigned char *k, int k_len, unsigned char out[KEY_LEN]) {
    unsigned int md_len = 0;
    return EVP_Digest(k, (size_t) k_len, out, &md_len, EVP_sha256(), NULL) == 1 && md_len == KEY_LEN;
}

static int b64val(unsigned char c) {
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+') return 62;
    if (c == '/') return 63;
    return -1;
}

/* Strict standard Base64 with '=' padding, no whitespace. Returns decoded length or -1. */
static long b64_decode(const char *in, size_t n, unsigned char *out) {
    if (n == 0 || n % 4 != 0) return -1;
    size_t pad = (in[n - 1] == '=') + (in[n - 1] == '=' && in[n - 2] == '=');
    size_t data_end = n - pad, o = 0;
    for (size_t i = 0; i < n; i += 4) {
        uint32_t t = 0;
        for (size_t j = 0; j < 4; j++) {
            int v = 0;
            if (i + j < data_end) {
                v = b64val((unsigned char) in[i + j]);
                if (v < 0) return -1;
            }
            t = (t << 6) | (uint32_t) v;
        }
        out[o++] = (unsigned char) (t >> 16);
        if (i + 2 < data_end) out[o++] = (unsigned char) (t >> 8);
        if (i + 3 < data_end) out[o++] = (unsigned char) t;
    }
    return (long) o;
}

JNIEXPORT jstring JNICALL
Java_com_privirix_qcsdk_util_EncryptUtil_jniEncAesGcm(JNIEnv *env, jclass clazz, jstring data,
                                                      jbyteArray ad, jbyteArray iv, jstring key) {
    (void) clazz;
    jstring result = NULL;
    unsigned char *pt = NULL, *kb = NULL, *adb = NULL, *raw = NULL, *b64 = NULL;
    int pt_len = 0, k_len = 0, ad_len = 0, len = 0, ct_len = 0;
    unsigned char k[KEY_LEN];
    EVP_CIPHER_CTX *ctx = NULL;

    if (data == NULL || iv == NULL || key == NULL) return NULL;
    if ((*env)->GetArrayLength(env, iv) != GCM_IV_LEN) return NULL;
    if ((pt = utf8_of(env, data, &pt_len)) == NULL) goto done;
    if ((kb = utf8_of(env, key, &k_len)) == NULL) goto done;
    if (ad != NULL && (adb = bytes_of(env, ad, &ad_len)) == NULL) goto done;
    if (!derive_key(kb, k_len, k)) goto done;

    size_t raw_len = GCM_IV_LEN + (size_t) pt_len + GCM_TAG_LEN;
    if ((raw = malloc(raw_len)) == NULL) goto done;
    (*env)->GetByteArrayRegion(env, iv, 0, GCM_IV_LEN, (jbyte *) raw); /* IV first */

    if ((ctx = EVP_CIPHER_CTX_new()) == NULL) goto done;
    if (EVP_EncryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, NULL, NULL) != 1) goto done;
    if (EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_IVLEN, GCM_IV_LEN, NULL) != 1) goto done;
    if (EVP_EncryptInit_ex(ctx, NULL, NULL, k, raw) != 1) goto done;
    if (adb != NULL && ad_len > 0 && EVP_EncryptUpdate(ctx, NULL, &len, adb, ad_len) != 1) goto done;
    if (EVP_EncryptUpdate(ctx, raw + GCM_IV_LEN, &len, pt, pt_len) != 1) goto done;
    ct_len = len;
    if (EVP_EncryptFinal_ex(ctx, raw + GCM_IV_LEN + ct_len, &len) != 1) goto done;
    ct_len += len;
    if (EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_GET_TAG, GCM_TAG_LEN, raw + GCM_IV_LEN + ct_len) != 1)
        goto done;
    raw_len = GCM_IV_LEN + (size_t) ct_len + GCM_TAG_LEN;

    if ((b64 = malloc(4 * ((raw_len + 2) / 3) + 1)) == NULL) goto done;
    EVP_EncodeBlock(b64, raw, (int) raw_len); /* standard alphabet, padded, NUL-terminated, no newlines */
    result = (*env)->NewStringUTF(env, (const char *) b64);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); result = NULL; }

done:
    OPENSSL_cleanse(k, sizeof k);
    if (kb != NULL) { OPENSSL_cleanse(kb, (size_t) k_len); free(kb); }
    if (pt != NULL) { OPENSSL_cleanse(pt, (size_t) pt_len); free(pt); }
    free(adb);
    free(raw);
    free(b64);
    EVP_CIPHER_CTX_free(ctx);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_privirix_qcsdk_util_EncryptUtil_jniDecAesGcm(JNIEnv *env, jclass clazz, jstring data,
                                                      jbyteArray ad, jbyteArray iv, jstring key) {
    (void) clazz;
    (void) iv; /* the IV is read from the message */
    jstring result = NULL;
    const char *b64 = NULL;
    unsigned char *raw = NULL, *pt = NULL, *kb = NULL, *adb = NULL;
    int k_len = 0, ad_len = 0, len = 0, pt_len = 0;
    unsigned char k[KEY_LEN];
    EVP_CIPHER_CTX *ctx = NULL;

    if (data == NULL || key == NULL) return NULL;
    jsize b64_len = (*env)->GetStringUTFLength(env, data);
    if ((b64 = (*env)->GetStringUTFChars(env, data, NULL)) == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    if ((raw = malloc((size_t) b64_len + 1)) == NULL) goto done;
    long raw_len = b64_decode(b64, (size_t) b64_len, raw);
    if (raw_len < GCM_IV_LEN + GCM_TAG_LEN) goto done;
    int ct_len = (int) raw_len - GCM_IV_LEN - GCM_TAG_LEN;
    const unsigned char *ivp = raw, *ct = raw + GCM_IV_LEN, *tag = raw + GCM_IV_LEN + ct_len;

    if ((kb = utf8_of(env, key, &k_len)) == NULL) goto done;
    if (ad != NULL && (adb = bytes_of(env, ad, &ad_len)) == NULL) goto done;
    if (!derive_key(kb, k_len, k)) goto done;
    if ((pt = malloc((size_t) ct_len + 1)) == NULL) goto done;

    if ((ctx = EVP_CIPHER_CTX_new()) == NULL) goto done;
    if (EVP_DecryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, NULL, NULL) != 1) goto done;
    if (EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_IVLEN, GCM_IV_LEN, NULL) != 1) goto done;
    if (EVP_DecryptInit_ex(ctx, NULL, NULL, k, ivp) != 1) goto done;
    if (adb != NULL && ad_len > 0 && EVP_DecryptUpdate(ctx, NULL, &len, adb, ad_len) != 1) goto done;
    if (EVP_DecryptUpdate(ctx, pt, &len, ct, ct_len) != 1) goto done;
    pt_len = len;
    if (EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_TAG, GCM_TAG_LEN, (void *) tag) != 1) goto done;
    if (EVP_DecryptFinal_ex(ctx, pt + pt_len, &len) != 1) goto done; /* tag mismatch -> NULL */
    pt_len += len;
    result = string_of_utf8(env, pt, pt_len);

done:
    OPENSSL_cleanse(k, sizeof k);
    if (kb != NULL) { OPENSSL_cleanse(kb, (size_t) k_len); free(kb); }
    if (pt != NULL) { OPENSSL_cleanse(pt, (size_t) pt_len); free(pt); }
    free(adb);
    free(raw);
    EVP_CIPHER_CTX_free(ctx);
    (*env)->ReleaseStringUTFChars(env, data, b64);
    return result;
}
