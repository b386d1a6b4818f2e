// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served here). Messages
// travel as objects in this process instead of codec-encoded bytes; see DartMessenger.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message to the handler the other end set for the channel. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets or, with null, clears this end's handler for the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
