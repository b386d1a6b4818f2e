// Stand-in for the Flutter engine's messenger (the engine is not served here): the platform end
// that plug-ins get in their binding, joined in this process to a Dart end for a host or a test.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class DartMessenger implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final DartMessenger other;

    public DartMessenger() {
        other = new DartMessenger(this);
    }

    private DartMessenger(DartMessenger other) {
        this.other = other;
    }

    /** The other end: what one end sends reaches the handler the other end set. */
    public DartMessenger dart() {
        return other;
    }

    /** The channels this end has a handler for. */
    public Set<String> channels() {
        return handlers.keySet();
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = other.handlers.get(channel);
        BinaryReply reply = callback != null ? callback : r -> { };
        if (handler == null) reply.reply(null);
        else handler.onMessage(message, reply);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }
}
