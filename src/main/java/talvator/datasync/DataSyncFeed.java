/*
 * Feed whose subscription state is its membership in the local FeedDatabase, and which turns that
 * state, server connection and sync progress into a status code, icon, subtitle and description.
 * Subscribing first notifies the server through the sync manager and then joins the feed's chat
 * room by broadcast; unsubscribing leaves it. getSyncState feeds getStatusIconId, which feeds
 * getIcon. Sync requests go through FeedRepository2 as a one-element batch.
 */
package talvator.datasync;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import atak.core.mq;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

class DataSyncFeed extends Feed {

    /**
     * One publish handler per feed, bound to this instance and returned by getProvider.
     */
    private final PublishFeedHandler provider = new PublishFeedHandler(this);

    DataSyncFeed(JSONData feed) {
        super(feed);
    }

    DataSyncFeed(FeedShare share) {
        super(share);
    }

    DataSyncFeed(String uid, String title) {
        super(uid, title);
    }

    @Override
    public StringBuilder buildSubtitle() {

        // No creator uid means no author is looked up here; the latest change may still supply one
        // below.
        String authorName = FileSystemUtils.isEmpty(creatorUid) ? null
                : ClientNames.getDisplayName(creatorUid, this, true);

        // A lastModified of zero or less is treated as unknown, leaving the change timestamp as
        // the fallback.
        String timestamp = lastModified > 0 ? DataSyncUtils
                .formatTimestamp(lastModified) : null;

        FeedChange change = changeLog.getLatestChange();

        // Only a content change can supply a missing author or timestamp; other change kinds leave
        // them null.
        if (change != null && change.isContentChange()) {

            // fall back to the author of the latest change
            if (FileSystemUtils.isEmpty(authorName)) {

                authorName = ClientNames.getDisplayName(
                        ((com.galdetix.android.missionapi.model.json.FeedChange) change).creatorUid,
                        this, true);
            }

            //use timestamp from change if timestamp of a feed is nothing
            if (FileSystemUtils.isEmpty(timestamp)) {

                timestamp = DataSyncUtils
                        .formatTimestamp(
                                ((com.galdetix.android.missionapi.model.json.FeedChange) change)
                                        .getTimestamp());
            }
        }

        StringBuilder s = new StringBuilder();
        // Author A and timestamp T give "A @ T", a timestamp alone gives "@ T", and with neither
        // the builder comes back empty.
        if (!FileSystemUtils.isEmpty(authorName) || !FileSystemUtils.isEmpty(timestamp)) {
            if (!FileSystemUtils.isEmpty(authorName)) {
                s.append(authorName).append(" ");
            }

            if (!FileSystemUtils.isEmpty(timestamp)) {
                s.append("@ ").append(timestamp);
            }
        }
        return s;
    }

    @Override
    public void subscribeAndSync(final boolean forceSync,
            boolean onlyIfSubscribe) {
        // A sync-disabled feed is neither stored nor synced, even when forceSync is set.
        if (!isSyncDisabled()) {
            // With onlyIfSubscribe set, addFeed runs only for a feed already in the database, so
            // an unsubscribed feed is not added; forceSync still requests a sync in that case.
            if (!onlyIfSubscribe
                    || FeedDatabase.getInstance()
                            .containsFeed(this))
                FeedDatabase.getInstance().addFeed(this);
            if (forceSync)
                requestSync();
        }
    }

    @Override
    public void requestSync() {
        // The repository syncs in batches, so this feed is wrapped in a single-element list.
        List<Feed> feeds = new ArrayList<>();
        feeds.add(this);
        FeedRepository2.getInstance().syncFeeds(feeds);
    }

    @Override
    public void setSubscribed(boolean subscribed) {
        ServerManager serverManager = DataSyncUtils.getServerManager();
        // Subscribing needs a present, connected server manager; unsubscribing continues even with
        // no server manager.
        if (subscribed && (serverManager == null || !serverManager.isConnected(this))) {
            Log.w("DataSyncFeed",
                    "setSubscribed server not connected");
            return;
        }

        // The server must accept the change before the chat room is touched; on failure a toast
        // names the feed and the room is left as is.
        boolean success = DataSyncUtils.getSyncManager().sendSubscription(this, subscribed, true);
        if (!success) {
            Log.e("DataSyncFeed",
                    "Failed to notify server of subscription");
            DataSyncUtils.showToastResource(R.string.failed_to_subscribe_mission,
                    name);
            return;
        }

        // Handle chat room interaction
        if (!FileSystemUtils.isEmpty(chatRoom)) {

            // Without the chat plugin a subscribe stops after the install prompt, while an
            // unsubscribe still broadcasts the leave request.
            if (subscribed && !TakChatUtils.isPluginInstalled()) {
                Log.d("DataSyncFeed", "Skipping processing of chat room: "
                        + chatRoom);
                TakChatUtils.showInstallPrompt();
                return;
            }

            // One intent carries the room jid, and its action is picked by the direction of the
            // change.
            Intent joinChat = new Intent()
                    .putExtra("jid", chatRoom);
            if (subscribed) {
                Log.d("DataSyncFeed",
                        "Joining chat room: " + chatRoom);
                joinChat.setAction("com.galdetix.android.takchat.api.JOIN_CHATROOM");

            } else {
                Log.d("DataSyncFeed",
                        "Leaving chat room: " + chatRoom);
                joinChat.setAction("com.galdetix.android.takchat.api.LEAVE_CHATROOM");
            }
            AtakBroadcast.a().a(joinChat);
        }
    }

    @Override
    public Drawable getIcon() {
        Drawable icon = DataSyncUtils.getDrawableResource(getStatusIconId());

        // Password-protected feeds get the status icon wrapped in an extra drawable.
        if (hasPassword)
            return new PasswordProtectedIconDrawable(icon);

        return icon;
    }

    @Override
    public int getStatusIconId() {

        // A feed missing from the local database shows the not-subscribed icon whatever its sync
        // state.
        if (!isSubscribed())
            return R.drawable.sync_ok_notsub;

        // Each state has two icons chosen by the server-side subscription, e.g. state 2 while
        // subscribed on the server gives sync_incomplete_sub.
        switch (getSyncState()) {
            case 1:
                return isSubscribedOnServer()
                        ? R.drawable.sync_progress_sub
                        : R.drawable.sync_progress;
            case 2:
                return isSubscribedOnServer()
                        ? R.drawable.sync_incomplete_sub
                        : R.drawable.sync_incomplete;
            case 3:
                return isSubscribedOnServer()
                        ? R.drawable.sync_not_available_sub
                        : R.drawable.sync_not_available;

            // State 0 and any unexpected value share the "ok" icons.
            case 0:
            default:
                return isSubscribedOnServer()
                        ? R.drawable.sync_ok_sub
                        : R.drawable.sync_ok_notsub;
        }
    }

    @Override
    public FeedPublishManager getProvider() {
        return provider;
    }

    @Override
    public int getSyncState() {

        // An active sync outranks every other state, including a lost connection.
        if (isSyncing())
            return 1;

        // A missing server manager counts as connected, but an unsubscribed feed never does and so
        // reports 3.
        boolean connected = isSubscribed()
                && (DataSyncUtils.getServerManager() == null
                        || DataSyncUtils.getServerManager().isConnected(this));

        if (!connected)
            return 3;

        // Connected but with missing items reports 2; otherwise 0.
        if (getMissingCount() > 0)
            return 2;

        return 0;
    }

    @Override
    public boolean openChatRoom() {
        // Without the chat plugin nothing is broadcast and the result is false.
        if (!TakChatUtils.isPluginInstalled()) {
            Log.d("DataSyncFeed", "Skipping processing of chat room: "
                    + getChatRoomJid());
            TakChatUtils.showInstallPrompt();
            return false;
        }

        final String roomBareJid = getChatRoomJid();
        // A null room jid means nothing is sent and the result is false.
        if (roomBareJid != null) {
            //check if the room is already open
            List<TakChatUtils.StringPair> chats = DataSyncUtils.mapComponent.getDataSyncReceiver()
                    .getChatRooms();
            // If the room appears in the receiver's chat list, it is only shown, with an onClose
            // intent that reopens this feed's management view, and the result is true.
            if (!FileSystemUtils.isEmpty(chats)) {
                for (TakChatUtils.StringPair chat : chats) {
                    if (FileSystemUtils.isEquals(roomBareJid, chat
                            .getSecond())) {
                        AtakBroadcast.a().a(
                                new Intent("com.galdetix.android.takchat.SHOW_CHAT")
                                        .putExtra("bareJid", roomBareJid)
                                        .putExtra("onClose",
                                                DataSyncUtils
                                                        .getManageIntent(
                                                                true,
                                                                getUid())));
                        return true;
                    }
                }
            }
            // An unopened room is joined with the display flag set, but the result is still false.
            AtakBroadcast.a().a(
                    new Intent("com.galdetix.android.takchat.api.JOIN_CHATROOM")
                            .putExtra("jid", roomBareJid)
                            .putExtra("display", true));
        }
        return false;
    }

    @Override
    public int getUnreadTotal() {
        // The total sums unread chat messages, unread items and unread change-log entries.
        int unreadChatMessages = DataSyncUtils.getReceiver()
                .getUnreadCount(chatRoom);
        int unreadDrawings = getUnreadItemCount();

        return unreadChatMessages + unreadDrawings
                + changeLog.getUnreadCount();
    }

    @Override
    public boolean isSubscribed() {
        // Subscription is local membership only; isSubscribedOnServer covers the server side.
        return FeedDatabase.getInstance().containsFeed(this);
    }

    @Override
    public String buildDescription() {
        com.galdetix.android.missionapi.model.json.FeedChange change = changeLog
                .getLatestContentChange();

        StringBuilder sb = new StringBuilder();

        // Latest timestamp
        if (isSubscribed() && change != null) {
            // Subscribed feeds with a content change show that change's time; others fall back to
            // the last change time, if any.
            String timestamp = change.p();
            sb.append(DataSyncUtils.formatTimestampFromString(timestamp));
        } else {
            String lastChange = getLastChangeTime();
            if (lastChange != null) {
                sb.append(DataSyncUtils.formatTimestampFromString(lastChange));
            }
        }

        // Password requirement or item count and file size
        if (isPasswordProtected() && !isSubscribed()) {
            // Unsubscribed password-protected feeds show a notice in place of the item count and
            // size.
            sb.append(", ").append(DataSyncUtils
                    .getLocalizedString(R.string.password_protected));
        } else {
            int itemCount = getItemCount();
            // The separator is written only when a timestamp came before it.
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(DataSyncUtils.getLocalizedString(
                    itemCount == 1 ? R.string.item_count
                            : R.string.items_count,
                    itemCount));

            long len = getContentSize();
            // Size is added only when positive, formatted through mq.a.
            if (len > 0)
                sb.append(", ").append(mq.a(len));
        }

        return sb.toString();
    }
}
