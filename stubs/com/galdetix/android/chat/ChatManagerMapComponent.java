// Stand-in for the host map application (not part of the plug-in): the chat manager: opens conversations and sends messages.
package com.galdetix.android.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdetix.android.contact.n;
import com.galdetix.android.contact.t;
import com.galdetix.android.contact.v;
import com.galdetix.android.contact.w;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.UUID;

public class ChatManagerMapComponent {

    /** The recipients of a group conversation (a chat room uid). */
    public static class b {
        final String uid;

        public b(String uid) {
            this.uid = uid;
        }
    }

    private static final ChatManagerMapComponent INSTANCE = new ChatManagerMapComponent();

    private String conversationId;
    private String conversationName;

    public static ChatManagerMapComponent b() {
        return INSTANCE;
    }

    /** Opens the conversation with a contact. */
    public void a(t contact, boolean focus) {
        open(contact.getUID(), contact.e());
    }

    /** Opens a conversation, group conversation when recipients are given. */
    public void a(String conversationId, String conversationName, String groupUid,
            boolean group, boolean userCreated, b recipients) {
        open(conversationId, conversationName);
    }

    private synchronized void open(String id, String name) {
        conversationId = id;
        conversationName = name;
    }

    /** The message as the geo-chat ("b-t-f") event sent over CoT; {@link l} reads it back. */
    private static CotEvent geoChat(Bundle msg) {
        CotEvent ev = new CotEvent();
        CoordinatedTime now = new CoordinatedTime(msg.getLong("sentTime"));
        ev.setUID(msg.getString("messageId"));
        ev.setType("b-t-f");
        ev.setHow("h-g-i-g-o");
        ev.setTime(now);
        ev.setStart(now);
        ev.setStale(new CoordinatedTime(now.getMilliseconds() + 86400000L));
        ev.setPoint(GeoPoint.ZERO_POINT);
        CotDetail chat = new CotDetail("__chat");
        chat.setAttribute("id", msg.getString("conversationId"));
        chat.setAttribute("chatroom", msg.getString("conversationName"));
        chat.setAttribute("senderCallsign", MapView.getMapView() != null
                ? MapView.getMapView().getDeviceCallsign() : null);
        CotDetail link = new CotDetail("link");
        link.setAttribute("uid", msg.getString("senderUid"));
        CotDetail remarks = new CotDetail("remarks");
        remarks.setInnerText(msg.getString("message"));
        ev.getDetail().addChild(chat);
        ev.getDetail().addChild(link);
        ev.getDetail().addChild(remarks);
        return ev;
    }

    /**
     * Sends a message in the open conversation: stores it and, when the conversation is a
     * contact with a plug-in chat connector, broadcasts the connector's action with the message
     * under "MESSAGE".
     */
    public void sendMessage(String text) {
        String id, name;
        synchronized (this) {
            id = conversationId;
            name = conversationName;
        }
        if (id == null)
            return;
        Bundle msg = new Bundle();
        msg.putString("messageId", UUID.randomUUID().toString());
        msg.putString("conversationId", id);
        msg.putString("conversationName", name);
        msg.putString("senderUid", MapView.getDeviceUid());
        msg.putString("message", text);
        msg.putLong("sentTime", System.currentTimeMillis());
        msg.putString("rawCotEvent", geoChat(msg).toString());
        com.galdetix.android.chat.b.a((Context) null).add(msg);
        Object contact = n.a().b(id);
        if (contact instanceof t)
            for (v connector : ((t) contact).getConnectors())
                if (connector instanceof w)
                    AtakBroadcast.a().a(new Intent(connector.getAction()).putExtra("MESSAGE", msg));
    }
}
