/*
 * Native side of com.garbetra.apps.edirectory.EdirectoryJNI (libEdirectoryJNI).
 */
#include <jni.h>

/*
 * Initializes the native library. Nothing has to be prepared, so it only succeeds.
 */
JNIEXPORT void JNICALL
Java_com_garbetra_apps_edirectory_EdirectoryJNI_loadStaticLib(JNIEnv *env, jclass clazz,
        jobject context)
{
    (void) env;
    (void) clazz;
    (void) context;
}

/*
 * Builds the api url from the given parameters string, which already holds the whole address,
 * and returns it as a new string. A null parameters string gives null.
 */
JNIEXPORT jstring JNICALL
Java_com_garbetra_apps_edirectory_EdirectoryJNI_buildApiUrl(JNIEnv *env, jclass clazz,
        jobject context, jstring parameters)
{
    const jchar *chars;
    jsize length;
    jstring url;

    (void) clazz;
    (void) context;

    if (parameters == NULL) {
        return NULL;
    }

    length = (*env)->GetStringLength(env, parameters);
    chars = (*env)->GetStringChars(env, parameters, NULL);
    if (chars == NULL) {
        return NULL; /* OutOfMemoryError is pending */
    }
    url = (*env)->NewString(env, chars, length);
    (*env)->ReleaseStringChars(env, parameters, chars);
    return url;
}

/*
 * Ray casting: a ray from (x, y) towards +x crosses the polygon's edges an odd number of times
 * when the point is inside. The polygon is taken as closed, the last point joining the first;
 * when the two arrays differ in length only the common points count.
 */
JNIEXPORT jboolean JNICALL
Java_com_garbetra_apps_edirectory_EdirectoryJNI_isPointInsidePoly(JNIEnv *env, jclass clazz,
        jobject context, jfloatArray xpoints, jfloatArray ypoints, jfloat x, jfloat y)
{
    jfloat *xs;
    jfloat *ys;
    jsize n, i, j;
    jboolean inside = JNI_FALSE;

    (void) clazz;
    (void) context;

    if (xpoints == NULL || ypoints == NULL) {
        return JNI_FALSE;
    }

    n = (*env)->GetArrayLength(env, xpoints);
    if ((*env)->GetArrayLength(env, ypoints) < n) {
        n = (*env)->GetArrayLength(env, ypoints);
    }

    xs = (*env)->GetFloatArrayElements(env, xpoints, NULL);
    if (xs == NULL) {
        return JNI_FALSE;
    }
    ys = (*env)->GetFloatArrayElements(env, ypoints, NULL);
    if (ys == NULL) {
        (*env)->ReleaseFloatArrayElements(env, xpoints, xs, JNI_ABORT);
        return JNI_FALSE;
    }

    for (i = 0, j = n - 1; i < n; j = i++) {
        /* The edge (j, i) is counted when it straddles the ray's line y and meets it right of x. */
        if ((ys[i] > y) != (ys[j] > y)
                && x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
            inside = !inside;
        }
    }

    (*env)->ReleaseFloatArrayElements(env, ypoints, ys, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xpoints, xs, JNI_ABORT);
    return inside;
}
