// Stand-in for the Flutter engine's EventChannel (the engine is not served here). As in Flutter,
// the Dart end sends "listen" and "cancel" calls on the channel and the platform end sends each
// event back on it, as a MethodChannel envelope; null ends the stream.
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = (MethodCall) message;
            MethodChannel.Result result = MethodChannel.replyTo(reply);
            if (call.method.equals("listen")) {
                handler.onListen(call.arguments, new EventSink() {
                    @Override public void success(Object event) { messenger.send(name, new Object[] {event}, null); }

                    @Override public void error(String code, String message, Object details) {
                        messenger.send(name, new Object[] {code, message, details}, null);
                    }

                    @Override public void endOfStream() { messenger.send(name, null, null); }
                });
                result.success(null);
            } else if (call.method.equals("cancel")) {
                handler.onCancel(call.arguments);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    /** The Dart end: listens on the channel and hands each event to sink. */
    public void listen(Object arguments, EventSink sink) {
        messenger.setMessageHandler(name, (message, reply) -> {
            if (message == null) sink.endOfStream();
            else MethodChannel.deliver(message, new MethodChannel.Result() {
                @Override public void success(Object event) { sink.success(event); }

                @Override public void error(String code, String message, Object details) { sink.error(code, message, details); }

                @Override public void notImplemented() { }
            });
        });
        new MethodChannel(messenger, name).invokeMethod("listen", arguments, null);
    }

    /** The Dart end: cancels the stream. */
    public void cancel(Object arguments) {
        new MethodChannel(messenger, name).invokeMethod("cancel", arguments, null);
        messenger.setMessageHandler(name, null);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
