// Stand-in for the Flutter engine's MethodChannel, which no registry here serves: only the
// reply interface that the Android code answers the Flutter side through.
package io.flutter.plugin.common;

public final class MethodChannel {
    /**
     * Flutter's Result also declares notImplemented(); this stub omits it.
     */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }
}
