/* Stand-in for the native game engine (libpawshare.so), which is not available. It only lets
 * AndroidThreeKingdomsActivity's System.loadLibrary("pawshare") succeed: the engine's entry
 * points in android.paw are answered by the host (Robolectric) while this library is loaded. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
