/*
 * Shows feed invitations and keeps a persistent list of feeds whose invitations the user blocked.
 * Invites arrive through onResult and onInvitesReceived, and both hand them to showInviteDialog on
 * the main thread. That method drops the invite if the server is disconnected, the feed is already
 * subscribed or blocked, or a dialog for it is already showing. Otherwise it auto-joins or asks,
 * depending on a preference. Blocked feeds live in the invites map and in a database table: block
 * and unblock update the map at once and the table asynchronously. register must run to attach
 * listeners and load the table, and dispose detaches the listeners.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import atak.core.akb;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedInviteRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedInvitesRequest;
import com.galdetix.app.SettingsActivity;
import com.galdetix.app.preferences.NetworkConnectionPreferenceFragment;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.database.CursorIface;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedInviteManager
        implements FeedInvitesListener, ResultListener, akb {

    private static final String TAG = "FeedInviteManager";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_UID = "uid";
    private static final String COLUMN_SERVER = "server";
    private static final String COLUMN_NAME = "name";

    private static final String TABLE_BLOCKED_INVITES = "blocked_invites";

    /**
     * Set by each constructor call, so getInstance returns the most recently constructed manager,
     * or null before any.
     */
    private static FeedInviteManager _instance;

    private final Context context;
    private final MapView mapView;
    private final FeedDatabase database;
    private final FeedRepository2 feedRepository;
    /**
     * Despite its name, this map holds the blocked feeds, keyed by feed UID; any UID present here
     * suppresses invite dialogs. It is guarded by its own lock.
     */
    private final Map<String, Feed> invites = new HashMap<>();

    // Currently displayed invite dialogs, keyed by feed UID
    private final Map<String, AlertDialog> inviteDialogs = new HashMap<>();

    public FeedInviteManager(MapView mapView,
                             Context context,
                             FeedRepository2 feedRepository) {
        this.mapView = mapView;
        this.context = context;
        this.feedRepository = feedRepository;
        this.database = FeedDatabase.getInstance();
        FeedInviteManager._instance = this;
    }

    /**
     * A failed insert is only logged, so the block still applies for the rest of the session but
     * is lost on restart.
     */
    private void saveBlockedInvite(Feed mission) {
        synchronized (database) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_SERVER, mission.getServerUrl());
            cv.put(COLUMN_UID, mission.getUid());
            cv.put(COLUMN_NAME, mission.getName());
            try {
                database.insert(TABLE_BLOCKED_INVITES, cv);
            } catch (Exception e) {
                Log.e(TAG, "Failed to persist blocked invitation", e);
            }
        }
    }

    /**
     * Creates the table if it is missing, then reads every row into a Feed. Rows are collected
     * while holding the database lock, and they are added to the map only after that lock is
     * released, so both locks are never held at once.
     */
    private void loadBlockedInvites() {
        List<Feed> missions = new ArrayList<>();
        synchronized (database) {
            final String table = TABLE_BLOCKED_INVITES;
            database.execSql("CREATE TABLE IF NOT EXISTS " + table
                    + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + COLUMN_UID + " TEXT"
                    + ", " + COLUMN_SERVER + " TEXT"
                    + ", " + COLUMN_NAME + " TEXT)");

            CursorIface cursor = null;
            try {
                cursor = database.query(table, null, null);
                while (cursor.moveToNext()) {
                    String serverUrl = cursor.getString(cursor
                            .getColumnIndex(COLUMN_SERVER));
                    String name = cursor.getString(cursor
                            .getColumnIndex(COLUMN_NAME));
                    // The stored UID is not read; the feed is rebuilt
                    // from its server URL and name
                    Feed mission = Feed.create(serverUrl, name);
                    missions.add(mission);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to load blocked invitations", e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        // Rows that rebuild to the same UID collapse into one entry, and a feed blocked before
        // loading finished is simply overwritten with the loaded copy.
        synchronized (invites) {
            for (Feed mission : missions)
                invites.put(mission.uid, mission);
        }
    }

    /**
     * Deletes every row stored with this UID, so duplicate rows from earlier blocks are removed
     * together.
     */
    private void deleteBlockedInvite(Feed mission) {
        synchronized (database) {
            try {
                database.delete(TABLE_BLOCKED_INVITES,
                        COLUMN_UID + "=?", mission.uid);
            } catch (Exception e) {
                Log.e(TAG, "Failed to remove blocked invitation", e);
            }
        }
    }

    public static FeedInviteManager getInstance() {
        return _instance;
    }

    /**
     * The feed is added to the repository before subscribing. An already subscribed feed is left
     * untouched.
     */
    private void subscribeToMission(Feed mission) {
        Log.d(TAG, "User subscribing mission: " + mission);
        if (mission.isSubscribed()) {
            Log.d(TAG, "Already subscribed to mission: "
                    + mission);
        } else {
            Log.d(TAG, "Subscribing existing mission: "
                    + mission);
            feedRepository.addFeed(mission);
            mission.subscribe();
        }
    }

    /**
     * Must run on the main thread, which both shown callers ensure; inviteDialogs has no lock of
     * its own. The feed is taken from the repository when known, otherwise built from the invite's
     * server URL and mission name.
     */
    private void showInviteDialog(Feed mission, FeedInvite invite) {

        String serverUrl = invite.serverUrl;
        String missionName = invite.missionName;
        String invitMsg = invite.message;
        final Feed feed;
        if (mission == null) {
            feed = Feed.create(serverUrl, missionName);
        } else {
            feed = mission;
        }

        // Ignore invites while the server is not connected
        if (!feed.isServerConnected()) {
            return;
        }

        if (feed.isSubscribed()) {
            Log.d(TAG, "Already subscribed to mission: " + missionName);
            return;
        }

        // Check if invites to this mission are blocked
        synchronized (invites) {
            // A blocked feed never gets a dialog, whichever path the invite came from.
            if (invites.containsKey(feed.uid)) {
                Log.d(TAG, "Ignoring invite to feed: " + feed);
                return;
            }
        }

        // Only dialogs opened through showDialog are tracked, so this check covers the auto-join
        // and ask dialogs while one is still showing.
        AlertDialog dialog = inviteDialogs.get(feed.uid);
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        String group = invite.group;
        if (group != null) {
            SubscriptionUtils.setGroup(feed, group);
        }

        // An empty invite message becomes null, so the plain "join mission" strings are used. The
        // expanded text replaces the raw message only when expansion returns something non-empty.
        if (!FileSystemUtils.isEmpty(invitMsg)) {
            // Resolve the invite message for this feed
            String msg = FeedUtils
                    .expandMessage(invitMsg, feed);
            if (!FileSystemUtils.isEmpty(msg))
                invitMsg = msg;
        } else
            invitMsg = null;

        // Show invite dialog with optional invite message and role assignment
        View dialogView = DataSyncUtils
                .inflateView(R.layout.mission_invite_dialog);
        final TextView inviteMsgTV = dialogView
                .findViewById(R.id.invite_msg);
        final TextView roleDescTV = dialogView
                .findViewById(R.id.role_desc);
        final CheckBox blockCB = dialogView
                .findViewById(R.id.block_invites);
        // Ticking the box is undone straight away and a confirmation dialog opens instead. The box
        // is ticked again, and the feed blocked, only after the user confirms.
        blockCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blockCB.isChecked()) {
                    blockCB.setChecked(false);
                    confirmBlockInvite(feed, blockCB);
                }
            }
        });

        MissionRole role = invite.role;
        if (role != null) {
            // Read-only roles use a fixed extended description; other roles describe themselves
            // for the current user. The role name is wrapped in bold HTML for Html.fromHtml.
            String rolePerms = role == MissionRole.READ_ONLY
                    ? context.getString(R.string.role_read_only_desc_ext)
                    : role.getDescription(context.getString(R.string.you));
            String roleName = "<b>" + invite.role.getDisplayName() + "</b>";
            roleDescTV.setText(Html.fromHtml(context.getString(
                    R.string.join_mission_role_assignment,
                    roleName, rolePerms)));
        } else {
            roleDescTV.setVisibility(View.GONE);
        }

        if (!feed.isServerConnected()) {

            // Not yet connected to the server
            inviteMsgTV.setText(context.getString(
                    R.string.mission_invite_server_not_found,
                    invite.missionName, invite.serverUrl));
            DialogBuilder builder = new DialogBuilder();
            builder.setTitle(R.string.mission_invite);
            builder.setIcon(R.drawable.ic_users);
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.network_settings,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Add new server or just connect to this one
                            SubscriptionUtils.setGroup(feed,
                                    invite.group);
                            feed.connect();
                            SettingsActivity.a(
                                    NetworkConnectionPreferenceFragment.class);
                        }
                    });
            builder.setNegativeButton(R.string.ignore, null);
            builder.show();

        } else if (DataSyncPreferences.getBoolean2(
                "datasyncAutoAcceptInvite", true)) {

            // Auto join this mission
            Log.d(TAG, "Auto subscribing mission: " + missionName);
            // With the preference on (its default is true), the subscription starts before the
            // dialog appears, so the dialog only informs. Dismissing it does not undo the join.
            subscribeToMission(feed);

            inviteMsgTV.setText(!FileSystemUtils.isEmpty(invitMsg)
                    ? context.getString(
                    R.string.joining_mission_name_from_user,
                    missionName, invitMsg)
                    : context.getString(
                    R.string.joining_mission_name, missionName));
            DialogBuilder builder = new DialogBuilder();
            builder.setIcon(R.drawable.ic_users);
            builder.setTitle(R.string.joining_mission);
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.ok, null);
            builder.setNegativeButton(R.string.view_active_users,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // View users
                            FeedUsersDialog mudd = new FeedUsersDialog(
                                    mapView, context);
                            mudd.show(feed);
                        }
                    });
            showDialog(feed, builder);

        } else {

            // Ask the user before joining
            inviteMsgTV.setText(!FileSystemUtils.isEmpty(invitMsg)
                    ? context.getString(
                    R.string.join_mission_name_from_user,
                    missionName, invitMsg)
                    : context.getString(
                    R.string.join_mission_name, missionName));
            DialogBuilder builder = new DialogBuilder();
            builder.setIcon(R.drawable.ic_users);
            builder.setTitle(R.string.mission_invite);
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Join the mission
                            subscribeToMission(feed);
                        }

                    });
            builder.setNeutralButton(R.string.view_active_users, null);
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        // Declining sends two DeleteFeedInviteRequests, one for the feed and one
                        // for the feed plus this device's callsign, and only while the server is
                        // connected; otherwise nothing is sent.
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            // Delete / reject the mission invite
                            if (feed.isServerConnected()) {
                                ((PublishQueue) DataSyncUtils
                                        .getSyncManager())
                                        .enqueue(new DeleteFeedInviteRequest(
                                                feed));
                                ((PublishQueue) DataSyncUtils
                                        .getSyncManager())
                                        .enqueue(new DeleteFeedInviteRequest(
                                                feed,
                                                mapView.getDeviceCallsign()));
                            }
                        }
                    });

            AlertDialog d = showDialog(feed, builder);
            // The neutral button's listener is set on the shown dialog rather than through the
            // builder, so pressing it opens the users list without dismissing the invite. Owners
            // do not see this button.
            Button usersButton = d.getButton(AlertDialog.BUTTON_NEUTRAL);

            // View users with role without joining the mission
            usersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedUsersDialog mudd = new FeedUsersDialog(mapView,
                            context);
                    mudd.show(feed);
                }
            });

            // If the user has an owner role, the button is extraneous
            if (feed.isOwner())
                usersButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opened from the block checkbox; cancelling leaves the box unticked and the feed unblocked.
     */
    private void confirmBlockInvite(final Feed feed,
                                    final CheckBox checkBox) {
        View v = DataSyncUtils
                .inflateView(R.layout.block_invite_confirmation_dialog);
        TextView msgTV = v.findViewById(R.id.msg);
        msgTV.setText(context.getString(R.string.block_invitations_msg,
                feed.getName()));

        DialogBuilder b = new DialogBuilder();
        b.setTitle(R.string.block_invitations);
        b.setView(v);
        b.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d,
                                        int w) {
                        blockInvite(feed);
                        checkBox.setChecked(true);
                    }
                });
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }

    /**
     * Registers the dialog under the feed UID and removes it again on dismiss, which lets a later
     * invite for the same feed be shown once this one closes.
     */
    private AlertDialog showDialog(final Feed feed,
                                   AlertDialog.Builder b) {
        AlertDialog d = b.show();
        trackDialog(feed, d);

        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                untrackDialog(feed);
            }
        });
        return d;
    }

    /**
     * The in-memory block takes effect before the row is written. A feed that is already blocked
     * returns early, so no second row is written for it.
     */
    public void blockInvite(final Feed feed) {
        synchronized (invites) {
            // Each feed can only be blocked once
            if (invites.containsKey(feed.uid))
                return;

            invites.put(feed.uid, feed);
        }
        database.runAsync(new Runnable() {
            @Override
            public void run() {
                saveBlockedInvite(feed);
            }
        });
    }

    /**
     * Get list of feeds whose invites are blocked
     *
     * @return List of missions
     */
    public List<Feed> getPendingInvites() {
        synchronized (invites) {
            return new ArrayList<>(invites.values());
        }
    }

    /**
     * Loading runs on the database's background runner, so invites handled just after register may
     * not yet see blocks stored in earlier sessions.
     */
    public void register() {
        DataSyncUtils.getSyncManager().addListener(this);
        DataSyncUtils.getSyncConfig().addListener(this);

        // Load blocked invites in the background
        database.runAsync(new Runnable() {
            @Override
            public void run() {
                loadBlockedInvites();
            }
        });
    }

    /**
     * A later dialog for the same feed UID replaces the tracked entry.
     */
    public void trackDialog(Feed feed, AlertDialog dialog) {
        inviteDialogs.put(feed.uid, dialog);
    }

    /**
     * The row is deleted only if the feed was in the map, so unblocking before loading has
     * finished leaves the stored row in place.
     */
    public void unblockInvite(final Feed feed) {
        synchronized (invites) {
            // Remove from the blocked invites map
            if (invites.remove(feed.uid) == null) {
                // Invite wasn't blocked
                return;
            }
        }
        database.runAsync(new Runnable() {
            @Override
            public void run() {
                deleteBlockedInvite(feed);
            }
        });
    }

    public void untrackDialog(Feed feed) {
        inviteDialogs.remove(feed.uid);
    }

    /**
     * Only InviteNotification changes with a feed are handled. Unlike server invite lists, a
     * notification without a feed shows nothing.
     */
    @Override
    public void onResult(String action, CotFeedChange change) {
        if (change instanceof InviteNotification) {

            InviteNotification isc = (InviteNotification) change;
            final Feed feed = isc.getFeed();
            final FeedInvite invite = isc.getInvite();

            if (feed != null) {
                DataSyncUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FeedInviteManager.this
                                .showInviteDialog(feed, invite);
                    }
                });
            }
        }
    }

    @Override
    public void onRequestComplete(Request request, String command,
                                  String response) {
    }

    /**
     * The feed UID is built the same way DataSyncSender builds it. A feed the repository does not
     * know is passed on as null, and showInviteDialog then creates it from the invite's fields.
     */
    @Override
    public void onInvitesReceived(List<FeedInvite> invites,
                                  GetFeedInvitesRequest req) {
        String serverUrl = req.getServerConnectString();
        for (final FeedInvite invite : invites) {

            // Server-based invite
            // Look up the feed by server URL and mission name
            String missionUID = FeedUtils.buildFeedUID(serverUrl,
                    invite.missionName);
            final Feed feed = feedRepository.getFeed(
                    missionUID);

            DataSyncUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showInviteDialog(feed, invite);
                }
            });
        }
    }

    @Override
    public void dispose() {
        // Removes only the listeners. Tracked dialogs and the blocked map are kept, and _instance
        // still points at this manager.
        DataSyncUtils.getSyncManager().removeListener(this);
        DataSyncUtils.getSyncConfig().removeListener(this);
    }
}
