// Stand-in for the game server's chat/UI message: not the game server (see README).
package com.hypixel.hytale.server.core;

import java.util.ArrayList;
import java.util.List;

/** Raw text or a translation key, with bold, colour and inserted children. */
public final class Message {
    private final String rawText;
    private final String messageId;
    private final List<Message> children = new ArrayList<>();
    private boolean bold;
    private String color;

    private Message(String rawText, String messageId) {
        this.rawText = rawText;
        this.messageId = messageId;
    }

    public static Message raw(String text) {
        return new Message(text, null);
    }

    public static Message translation(String key) {
        return new Message(null, key);
    }

    public Message bold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public Message color(String color) {
        this.color = color;
        return this;
    }

    public Message insert(Message child) {
        children.add(child);
        return this;
    }

    public Message insert(String text) {
        return insert(raw(text));
    }

    public String getRawText() {
        return rawText;
    }

    public String getMessageId() {
        return messageId;
    }

    public List<Message> getChildren() {
        return children;
    }
}
