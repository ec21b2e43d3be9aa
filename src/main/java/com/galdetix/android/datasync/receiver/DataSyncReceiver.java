package com.galdetix.android.datasync.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talvator.datasync.DataSyncUtils;
import talvator.datasync.FeedRefresh;
import talvator.datasync.FeedRepository2;
import talvator.datasync.TakChatUtils;

import com.galdetix.android.datasync.timeline.TimelineSnapshotTracker;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.data.q;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the missions list when the tool asks for it, adds the items picked on the map to a
 * mission, keeps the chat rooms and unread chat counts the chat plug-in reports, and runs the
 * listeners that offer local changes for publishing or removal.
 */
public class DataSyncReceiver extends BroadcastReceiver {

    private static final String TAG = "DataSyncReceiver";

    public static final String SHOW_MISSIONS = "com.galdetix.android.datasync.SHOW_MISSIONS";
    /** Callback of the content select tool: the picked item ("uri") goes to mission "feedUID" */
    public static final String MAP_SELECT = "com.galdetix.android.datasync.MAP_SELECT";

    private final MapView mapView;
    private final List<LocalContentListener> contentListeners = new ArrayList<>();

    private final List<TakChatUtils.StringPair> chatRooms = new ArrayList<>();
    private final Map<String, Integer> unreadCounts = new HashMap<>();

    /**
     * @param mapView Map view of the host
     * @param context Plug-in context
     */
    public DataSyncReceiver(MapView mapView, Context context) {
        this.mapView = mapView;
        PublishPromptListener publishPrompt = new PublishPromptListener(mapView, context);
        contentListeners.add(publishPrompt);
        contentListeners.add(new AutoPublishListener(mapView, context, publishPrompt));
        contentListeners.add(new RemovePromptListener(mapView, context));
        contentListeners.add(new TimelineSnapshotTracker(mapView, context));
    }

    public static AtakBroadcast.DocumentedIntentFilter createIntentFilter() {
        AtakBroadcast.DocumentedIntentFilter filter = new AtakBroadcast.DocumentedIntentFilter();
        filter.a(SHOW_MISSIONS, "Show the missions list");
        filter.a(MAP_SELECT, "Add the map item uri to the mission feedUID");
        filter.a(TakChatUtils.ACTION_SEND_CONFERENCE_LIST,
                "Chat rooms available, as the string arrays names and jids");
        filter.a(TakChatUtils.ACTION_SEND_UNREAD_COUNT_CHANGED,
                "Unread messages of the chat room bareJid, as unreadCount");
        return filter;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (SHOW_MISSIONS.equals(action)) {
            Log.d(TAG, "Showing the missions list");
            FeedRefresh.showMissionList();
        } else if (MAP_SELECT.equals(action)) {
            Feed feed = FeedRepository2.getInstance().getFeed(intent.getStringExtra("feedUID"));
            am item = q.a(mapView, intent.getStringExtra("uri"));
            if (feed != null && item != null)
                feed.getProvider().publishItem(item);
        } else if (TakChatUtils.ACTION_SEND_CONFERENCE_LIST.equals(action)) {
            String[] names = intent.getStringArrayExtra("names");
            String[] jids = intent.getStringArrayExtra("jids");
            synchronized (chatRooms) {
                chatRooms.clear();
                for (int i = 0; jids != null && i < jids.length; i++) {
                    String name = names != null && i < names.length ? names[i] : jids[i];
                    chatRooms.add(new TakChatUtils.StringPair(name, jids[i]));
                }
            }
        } else if (TakChatUtils.ACTION_SEND_UNREAD_COUNT_CHANGED.equals(action)) {
            String jid = intent.getStringExtra("bareJid");
            if (jid == null)
                return;
            synchronized (unreadCounts) {
                unreadCounts.put(jid, intent.getIntExtra("unreadCount", 0));
            }
            DataSyncUtils.triggerNotify();
        }
    }

    /**
     * @return The chat rooms last reported by the chat plug-in (name, room JID)
     */
    public List<TakChatUtils.StringPair> getChatRooms() {
        synchronized (chatRooms) {
            return new ArrayList<>(chatRooms);
        }
    }

    /**
     * @param chatRoom Room JID
     * @return Unread messages in the room, 0 when unknown
     */
    public int getUnreadCount(String chatRoom) {
        if (chatRoom == null)
            return 0;
        synchronized (unreadCounts) {
            Integer count = unreadCounts.get(chatRoom);
            return count != null ? count : 0;
        }
    }

    public void dispose() {
        for (LocalContentListener l : contentListeners)
            l.dispose();
        synchronized (chatRooms) {
            chatRooms.clear();
        }
        synchronized (unreadCounts) {
            unreadCounts.clear();
        }
    }
}
