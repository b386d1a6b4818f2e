// Stand-in for the Flutter engine's MethodChannel (the engine is not served here). A reply is
// an envelope: {value} for success, {code, message, details} for an error, null for
// notImplemented.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null
            : (message, reply) -> handler.onMethodCall((MethodCall) message, replyTo(reply)));
    }

    /** Calls the method on the handler that the other end set for this channel. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), reply -> {
            if (callback != null) deliver(reply, callback);
        });
    }

    static Result replyTo(BinaryMessenger.BinaryReply reply) {
        return new Result() {
            @Override public void success(Object result) { reply.reply(new Object[] {result}); }

            @Override public void error(String code, String message, Object details) {
                reply.reply(new Object[] {code, message, details});
            }

            @Override public void notImplemented() { reply.reply(null); }
        };
    }

    static void deliver(Object envelope, Result callback) {
        Object[] e = (Object[]) envelope;
        if (e == null) callback.notImplemented();
        else if (e.length == 1) callback.success(e[0]);
        else callback.error((String) e[0], (String) e[1], e[2]);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
