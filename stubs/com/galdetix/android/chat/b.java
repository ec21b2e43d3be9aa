// Stand-in for the host map application (not part of the plug-in): the chat message store.
package com.galdetix.android.chat;

import android.content.Context;
import android.os.Bundle;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class b {

    private static final b INSTANCE = new b();

    /** Messages by "messageId"; each also holds "conversationId", "message" and the sender. */
    private final Map<String, Bundle> messages = new LinkedHashMap<>();

    /** The store; context may be null. */
    public static b a(Context context) {
        return INSTANCE;
    }

    public synchronized void add(Bundle message) {
        messages.put(message.getString("messageId"), message);
    }

    /** The message with this id; null if none. */
    public synchronized Bundle i(String messageId) {
        return messages.get(messageId);
    }

    public Object d(String messageId) {
        return i(messageId);
    }

    /** Deletes the messages of a conversation. */
    public synchronized void a(String conversationId) {
        for (Iterator<Bundle> it = messages.values().iterator(); it.hasNext();)
            if (conversationId.equals(it.next().getString("conversationId")))
                it.remove();
    }
}
