// Stand-in for the Flutter engine's io.flutter.Log: writes to android.util.Log.
package io.flutter;

public final class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable tr) {
        android.util.Log.e(tag, message, tr);
    }
}
