/*
 * Tests how a mission's chat room is handled through intents that a ChatPlugin object records, and
 * how a geo-chat message becomes mission content. The first test needs the recorded requests in a
 * fixed order: join first, show second, leave last. The second test runs without ChatPlugin and
 * checks the install prompt. Both set the mission's chat room on the server before joining, since
 * joining is what starts the chat requests.
 */
package com.galdetix.android.datasync.hostjobs;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.galdetix.android.chat.ChatManagerMapComponent;
import com.galdetix.android.contact.n;
import com.galdetix.android.contact.t;
import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import talvator.datasync.TakChatUtils;

/** Job 33: a mission's chat room (through the chat plug-in) and geo-chat to a mission. */
@RunWith(RobolectricTestRunner.class)
public class MissionChatTest {

    /**
     * This value is set as Alpha's chatRoom and must come back as the JID in every chat request.
     */
    private static final String ROOM = "alpha@conference.local";

    @Test
    public void chatRoomIsJoinedShownAndLeftAndMessagesGoToTheMission() throws Exception {
        // The chat plug-in is loaded and takes the requests made to it
        try (HostSession.Session s = HostSession.open();
                ChatPlugin chat = new ChatPlugin(TakChatUtils.ACTION_JOIN_CHATROOM,
                        TakChatUtils.ACTION_LEAVE_CHATROOM, TakChatUtils.ACTION_SHOW_CHAT)) {
            final List<Intent> requests = chat.requests;
            // The chat room must be on the mission before the join, or the join would send no chat
            // request.
            api("PUT", "missions/Alpha?creatorUid=host-example",
                    "{\"chatRoom\":\"" + ROOM + "\"}");
            Feed alpha = join(s, "Alpha");
            assertEquals(TakChatUtils.ACTION_JOIN_CHATROOM, requests.get(0).getAction());
            assertEquals(ROOM, requests.get(0).getStringExtra("jid"));

            // Open Chat shows the room once the chat plug-in lists it
            s.send(new Intent(TakChatUtils.ACTION_SEND_CONFERENCE_LIST)
                    .putExtra("names", new String[] {"Alpha"})
                    .putExtra("jids", new String[] {ROOM}));
            clickRow(s, "Alpha");
            s.view.findViewById(R.id.view_chat).performClick();
            s.settle();
            assertEquals(TakChatUtils.ACTION_SHOW_CHAT, requests.get(1).getAction());
            // The show request uses the bareJid key, while join and leave use jid.
            assertEquals(ROOM, requests.get(1).getStringExtra("bareJid"));

            // A geo-chat message to the mission's contact becomes mission content
            ChatManagerMapComponent.b().a((t) n.a().b(alpha.getUid()), true);
            ChatManagerMapComponent.b().sendMessage("hello mission");
            String cot = HostJobs.await("missions/Alpha/cot", "hello mission");
            // The stored event must have type b-t-f and the message text.
            assertTrue(cot, cot.contains("type=\"b-t-f\"") && cot.contains("hello mission"));

            // Leaving the mission (its settings: Subscribed off, Save) leaves the room
            s.view.findViewById(R.id.mission_settings).performClick();
            s.settle();
            AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
            ((CheckBox) details.findViewById(R.id.subscribed)).setChecked(false);
            details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            s.settle();
            // The last request is taken rather than index 2, so any requests recorded in between
            // do not break the check.
            Intent leave = requests.get(requests.size() - 1);
            assertEquals(TakChatUtils.ACTION_LEAVE_CHATROOM, leave.getAction());
            assertEquals(ROOM, leave.getStringExtra("jid"));
        }
    }

    @Test
    public void joiningWithoutTheChatPluginOffersToInstallIt() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            api("PUT", "missions/Alpha?creatorUid=host-example",
                    "{\"chatRoom\":\"" + ROOM + "\"}");
            join(s, "Alpha");
            // With no ChatPlugin present, the join cannot reach a chat plug-in, and the prompt
            // offers to install one.
            assertTrue(s.settle().contains("[dialog]\n  Install\n  The chat plugin is not installed\n"));
        }
    }
}
