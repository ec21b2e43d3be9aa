// Stand-in for the host map application (not part of the plug-in): receives geo-chat CoT events into the chat store.
package com.galdetix.android.chat;

import android.content.Context;
import android.os.Bundle;

import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;

public class l {

    private static final l INSTANCE = new l();

    public static l a() {
        return INSTANCE;
    }

    /**
     * Stores a "b-t-f" event as a message: the text from "remarks", the conversation from the
     * "__chat" detail ("id", "chatroom", "senderCallsign"), the sender from the "link" uid.
     */
    public void a(CotEvent event, Bundle extras) {
        CotDetail chat = event.findDetail("__chat");
        CotDetail remarks = event.findDetail("remarks");
        CotDetail link = event.findDetail("link");
        Bundle msg = new Bundle();
        msg.putString("messageId", event.getUID());
        msg.putString("conversationId", chat != null ? chat.getAttribute("id") : null);
        msg.putString("conversationName", chat != null ? chat.getAttribute("chatroom") : null);
        msg.putString("senderCallsign", chat != null ? chat.getAttribute("senderCallsign") : null);
        msg.putString("senderUid", link != null ? link.getAttribute("uid") : null);
        msg.putString("message", remarks != null ? remarks.getInnerText() : null);
        msg.putLong("sentTime", event.getTime().getMilliseconds());
        if (extras != null)
            msg.putBundle("extras", extras);
        b.a((Context) null).add(msg);
    }
}
