/*
 * Keeps a bounded in-memory log of text lines as Message objects. Callers can fetch every message,
 * or only those added after a message id they have already seen. Each public instance method is
 * synchronized on the console, and the lists it hands out are copies. When the list is full, the
 * oldest message is dropped before a new one is added, so an id a caller remembers can disappear.
 */
package com.sysazo.config.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Console {

    private final List<Message> messages = new ArrayList<>();
    private int capacity;

    public Console(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void message(String line) {
        // With capacity 3 holding a, b and c, adding d removes a first, leaving b, c and d.
        if (messages.size() >= capacity) {
            messages.remove(0);
        }
        messages.add(new Message(null, line, ""));
    }

    public synchronized List<Message> lastMessages(String lastMessageId) {
        if (lastMessageId == null || lastMessageId.isEmpty()) {
            return allMessages();
        } else {
            int lastMessageIndex = -1;
            for (int i = 0; i < messages.size(); i++) {
                Message msg = messages.get(i);
                if (msg.getId().equals(lastMessageId)) {
                    lastMessageIndex = i;
                    break;
                }
            }
            // An unknown id, such as one already evicted, falls back to every stored message
            // rather than an empty list, so the caller may see repeats.
            if (lastMessageIndex == -1) {
                return allMessages();
            }
            // The returned list is a copy of the tail of the internal list; later message calls do
            // not change it.
            return new ArrayList<>(messages.subList(lastMessageIndex + 1, messages.size()));
        }
    }

    public synchronized List<Message> allMessages() {
        // Returns a copy of the internal list, not the list itself.
        return new ArrayList<>(messages);
    }

    public synchronized void clear() {
        messages.clear();
    }

    public static String formattedMessages(List<Message> msgs) {
        final StringBuilder sb = new StringBuilder();
        msgs.forEach(msg -> sb.append(msg.getValue()).append('\n'));
        return sb.toString();
    }

    public static class Message implements Serializable {

        private final String id;
        private final String value;
        private final String type;

        public Message(String id, String value, String type) {
            // A null or blank id gets a random UUID, which is what message relies on by passing
            // null; a null type or the text "null" becomes empty.
            this.id = id == null || id.trim().isEmpty() ? UUID.randomUUID().toString() : id;
            this.value = value == null ? "" : value;
            this.type = type == null || type.equals("null") ? "" : type;
        }

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return "Message{" +
                    "id='" + id + '\'' +
                    ", value='" + value + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

}
