/*
 * Drives the flow for adding a data-sync feed: a two-item menu leads either to a QR scan that
 * subscribes to an existing feed or to a form that builds and creates a new one. showCreateDialog
 * picks a server, inflates the form, registers this object with the sync manager and loads the
 * server's groups, and onServerGroups fills the list that editGroups and updateGroupText work
 * from. The Done button goes through onClick to createMission, which validates the input, builds
 * the Feed and hands it to the OnMissionCreatedListener. The fields server, groups, selectedGroups
 * and role are shared by these callbacks, and most of them return early once onDismiss has cleared
 * dialog.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galdetix.android.datasync.DataSyncMapComponent;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.ChannelsReceiver;
import com.galdetix.android.hashtags.view.HashtagEditText;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.get.GetServerGroupsRequest;
import com.galdetix.android.util.ao;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimelineImporter implements
    Listener, View.OnClickListener, ao.a, DialogInterface.OnDismissListener, FeedRequestCallback, ServerGroupsListener {

    private static final String TAG = "CreateMissionDialog";

    /**
     * Called only after the sync manager accepts a new feed, with the server the form was bound to
     * and the feed that was built.
     */
    public interface OnMissionCreatedListener {
        void onMissionCreated(TimelineImporter dialog, com.galdetix.comms.p server, Feed mission);
    }

    private final MapView mapView;
    private final DataSyncMapComponent mapComponent;
    private final Context appContext;
    private final Context viewContext;

    private OnMissionCreatedListener listener;
    private AlertDialog dialog;
    /**
     * Target of the form; it is replaced by the server-selection callback a(), and every group
     * query and the creation step read it.
     */
    private com.galdetix.comms.p server;
    private EditText missionNameEdit;
    private EditText passwordEdit;
    private ImageButton passwordShowButton;
    private ImageButton groupEditButton;
    private Button roleButton;
    private EditText descriptionEdit;
    private EditText chatroomEdit;
    private HashtagEditText hashtagsEdit;
    private ImageButton chatroomSearchButton;
    private TextView groupText;
    private Button serverButton;
    private boolean ready = true;

    /**
     * Default role for new users; createMission copies it into the feed only when the server is
     * compatible with AppVersion.STABLE.
     */
    private MissionRole role = MissionRole.SUBSCRIBER;
    /**
     * Outbound groups offered for selection, refilled by onServerGroups and emptied when a query
     * starts with no cached channels.
     */
    private final List<com.galdetix.android.http.rest.d> groups = new ArrayList<>();
    /**
     * Holds the a() values of the chosen groups rather than group objects, so the choice can be
     * matched against a freshly loaded groups list.
     */
    private final Set<String> selectedGroups = new HashSet<>();
    private Intent intent;
    private final String defaultGroupLabel;

    /**
     * A string matches only if every character is a letter, digit, whitespace or one of the listed
     * punctuation marks; NAME_FILTER tests one character at a time against it.
     */
    private static final Pattern ALLOWED_CHARS_PATTERN = Pattern
            .compile("^[\\p{L}\\p{N}\\w\\d\\s.()!=@#$&^*_\\-+\\[\\]{}:,|\\\\]*$");

    public static final InputFilter NAME_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // Checks each inserted character in start..end, so a paste such as "ab%c" is rejected
            // as a whole: returning "" inserts nothing, while returning null keeps the source as
            // typed.
            for (int i = start; i < end; i++) {
                // check characters
                String k = "" + source.charAt(i);
                Matcher m = ALLOWED_CHARS_PATTERN.matcher(k);
                if (!m.matches())
                    return "";
            }

            return null;
        }
    };

    public TimelineImporter(MapView mapView, Context context,
            DataSyncMapComponent mapComponent) {
        this.mapView = mapView;
        this.viewContext = mapView.getContext();
        this.appContext = context;
        this.mapComponent = mapComponent;
        // Shown when no group is selected and used as the display name of the "__ANON__" group.
        defaultGroupLabel = context.getString(R.string.mission_group_default_label);
    }

    /**
     * Builds an instance from the map view, plugin context and map component held statically by
     * DataSyncUtils.
     */
    public static TimelineImporter newInstance() {
        return new TimelineImporter(DataSyncUtils.mapView, DataSyncUtils.pluginContext,
                DataSyncUtils.mapComponent);
    }

    public Intent getIntent() {
        return intent;
    }

    public void setListener(OnMissionCreatedListener listener) {
        this.listener = listener;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void showAddMenu() {
        showOptions(null);
    }

    /**
     * The menu gets two entries, in this order; the click handler relies on that order, with index
     * 0 opening the create form and 1 starting a QR scan.
     */
    public void showOptions(final com.galdetix.comms.p server) {
        com.galdetix.android.gui.l md = new com.galdetix.android.gui.l(mapView, appContext);
        md.a(R.drawable.ic_add, R.string.create_new_mission);
        md.a(R.drawable.ic_qrcode, R.string.import_qrcode);
        md.a(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    showCreateDialog(server);
                else if (which == 1) {
                    QrCodeUtils.scanQrCode(new QrCodeUtils.ResultCallback() {
                        @Override
                        public void onResult(String result) {
                            Log.d(TAG, result);
                            if (result != null) {
                                // The scanned text is split on commas and needs at least three
                                // fields; for "a,b,c" the feed UID is built from "a" and "c", the
                                // middle field is not read, and "c" is also the name shown in the
                                // toasts.
                                String[] parts = result.split(",");
                                if (parts.length > 2) {
                                    String mapGroupId = FeedUtils.buildFeedUID(parts[0],
                                            parts[2]);
                                    // The QR path only subscribes to a feed the repository already
                                    // knows; it never creates one.
                                    Feed feed = FeedRepository2.getInstance().getFeed(mapGroupId);
                                    if (feed != null) {
                                        if (DataSyncUtils.getSyncManager().sendSubscription(feed, true,
                                                true))
                                            DataSyncUtils.showToast(appContext
                                                    .getString(R.string.qr_subscribed_to,
                                                            parts[2]));
                                        else
                                            DataSyncUtils.showToast(appContext.getString(
                                                    R.string.qr_could_not_subscribe, parts[2]));
                                    } else
                                        DataSyncUtils.showToast(appContext
                                                .getString(R.string.qr_feed_missing, parts[2]));
                                } else
                                    DataSyncUtils.showToast(appContext
                                            .getString(R.string.qr_code_corrupted));
                            } else
                                DataSyncUtils.showToast(appContext
                                        .getString(R.string.qr_code_scan_error));
                        }
                    });
                }
            }
        });
        md.a();
    }

    public void showCreateDialog(final com.galdetix.comms.p server) {
        // A null argument means no server was chosen, so the currently selected server is used
        // instead.
        this.server = server;

        // Default to selected server
        if (this.server == null) {
            this.server = DataSyncUtils
                    .getServerManager().getSelectedServer();
        }

        boolean requireConn = DataSyncPreferences.isServerConnRequired();
        // If the chosen server is absent, or its o() is false while the preferences require a
        // connection, the first non-null server in the list whose o() is true is taken instead; if
        // none is found, the network settings dialog opens and no form is shown.
        if (this.server == null || (!this.server.o() && requireConn)) {
            this.server = null;
            com.galdetix.comms.p[] servers = com.galdetix.comms.q.a().c();
            if (!FileSystemUtils.isEmpty(servers)) {
                for (com.galdetix.comms.p s : servers) {
                    if (s != null && s.o()) {
                        this.server = s;
                        break;
                    }
                }
            }
        }
        if (this.server == null) {
            DataSyncUtils.showNetworkSettingsDialog();
            return;
        }

        View v = DataSyncUtils.inflateView(R.layout.datasync_new_mission);
        missionNameEdit = v.findViewById(R.id.mission_name);
        passwordEdit = v.findViewById(R.id.mission_password);
        passwordShowButton = v.findViewById(R.id.mission_password_show);
        roleButton = v.findViewById(R.id.mission_role);
        descriptionEdit = v.findViewById(R.id.mission_desc);
        chatroomEdit = v.findViewById(R.id.mission_chatroom);
        hashtagsEdit = v.findViewById(R.id.feed_hashtags);
        hashtagsEdit.setMixedInput(true);
        chatroomSearchButton = v.findViewById(R.id.mission_chatroomSearch);
        serverButton = v.findViewById(R.id.set_server);

        // The password row is shown only for servers compatible with AppVersion.CURRENT and the
        // role row only for AppVersion.STABLE, matching the checks createMission applies to the
        // same fields.
        updateVisibility(v.findViewById(R.id.mission_password_layout), AppVersion.CURRENT);
        updateVisibility(v.findViewById(R.id.mission_role_layout), AppVersion.STABLE);

        // Names are limited to 64 characters, and any insertion containing a character outside
        // ALLOWED_CHARS_PATTERN is dropped whole.
        missionNameEdit.setFilters(new InputFilter[] {
                NAME_FILTER,
                new InputFilter.LengthFilter(64)
        });
        passwordShowButton.setOnClickListener(this);
        roleButton.setOnClickListener(this);
        chatroomEdit.addTextChangedListener(new SingleLineTextWatcher2(chatroomEdit));
        hashtagsEdit.addTextChangedListener(new SingleLineTextWatcher2(hashtagsEdit));
        // The server button is disabled when the caller passed a server, so the user can change
        // the target only when none was given.
        if (server != null)
            serverButton.setEnabled(false);
        serverButton.setText(
                appContext.getString(R.string.mission_server_name_ncs,
                        this.server.k(),
                        this.server.a()));
        serverButton.setOnClickListener(this);
        groupText = v.findViewById(R.id.mission_group);
        groupEditButton = v.findViewById(R.id.mission_group_edit);
        groupEditButton.setOnClickListener(this);
        chatroomSearchButton.setOnClickListener(this);
        AlertDialog.Builder b = new AlertDialog.Builder(viewContext);
        b.setTitle(appContext.getString(R.string.create_new_mission));
        b.setIcon(com.galdetix.android.util.a.b());
        b.setView(v);
        // A null listener here keeps the platform from dismissing the dialog automatically; the
        // real handler is attached to the button after show(), so a failed validation leaves the
        // form open.
        b.setPositiveButton(appContext.getString(R.string.done), null);
        b.setNegativeButton(appContext.getString(R.string.cancel), null);
        b.setCancelable(false);
        // show() must run before getButton, which has no button to return until the dialog is
        // shown.
        dialog = b.show();
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(this);
        dialog.setOnDismissListener(this);

        // Listen for server group updates
        DataSyncUtils.getSyncManager()
                .addListener(this);
        // Must run after the views are inflated, since it writes to groupText and groupEditButton.
        queryServerGroups();
    }

    private void createMission() {
        if (!isDialogShowing())
            return;

        // Repeats the server rule of showCreateDialog, because the server's o() may have turned
        // false while the form was open.
        if (server == null
                || (!server.o()
                        && DataSyncPreferences.isServerConnRequired())) {
            DataSyncUtils.showNetworkSettingsDialog();
            return;
        }

        // The name is trimmed and lowercased in the current locale before the empty and duplicate
        // checks, so " Alpha " and "alpha" both become "alpha" and collide.
        String name = missionNameEdit.getText().toString()
                .trim().toLowerCase(LocaleUtil.getCurrent());
        String password = passwordEdit.getText().toString();
        String desc = descriptionEdit.getText().toString().trim();
        String hashtags = hashtagsEdit.getText().toString().trim();
        String chatroom = chatroomEdit.getText().toString().trim();
        if (name.isEmpty()) {
            DataSyncUtils.showToastResource(R.string.err_mission_name);
            return;
        }

        final com.galdetix.comms.p sel = server;
        if (sel == null) {
            DataSyncUtils.showToastResource(R.string.err_mission_url);
            return;
        }
        // The feed URL is derived from the server's a() value and must have non-empty a() and b()
        // parts; otherwise creation stops with the URL error.
        com.galdetix.comms.k url = com.galdetix.comms.k.b(sel.a());
        if (url == null || FileSystemUtils.isEmpty(url.b())
                || FileSystemUtils.isEmpty(url.a())) {
            DataSyncUtils.showToastResource(R.string.err_mission_url);
            return;
        }

        // The duplicate check uses the same UID builder as the QR path, keyed on the URL and the
        // lowercased name.
        String key = FeedUtils.buildFeedUID(url.toString(), name);
        if (FeedRepository2.getInstance().getFeed(key) != null) {
            DataSyncUtils.showToastResource(R.string.err_mission_duplicate_name);
            return;
        }

        Feed feed = Feed.create(url.toString(), name);
        if (!desc.isEmpty())
            feed.d_2 = desc;
        // A chat room is optional, but a non-empty value that fails validation aborts creation
        // before the password is stored or the feed is sent.
        if (!chatroom.isEmpty()) {
            if (!TakChatUtils.isValidJid(chatroom)) {
                DataSyncUtils.showToastResource(R.string.mission_takchat_invalid);
                return;
            }
            feed.chatRoom = chatroom;
        }
        if (!hashtags.isEmpty())
            feed.U0(hashtags);
        // The password itself is not put on the feed; it is saved per server and name, and the
        // feed only carries the hasPassword flag.
        if (!FileSystemUtils.isEmpty(password)) {
            feed.hasPassword = true;
            SubscriptionUtils.savePassword(sel, name, password);
        }

        // Copies the selection into a new list, so later edits to selectedGroups do not reach the
        // feed.
        feed.R0(new ArrayList<>(selectedGroups));
        if (AppVersion.isCompatible(sel, AppVersion.STABLE))
            feed.l = role;

        if (DataSyncUtils.getSyncManager().createFeed(feed)) {
            if (listener != null)
                listener.onMissionCreated(this, sel, feed);
        } else {
            DataSyncUtils.showToastResource(R.string.err_mission_create_failed);
            Log.e(TAG, "Failed to create mission");
        }

        // Reached after both a successful and a failed createFeed, so the form closes either way;
        // the earlier validation returns keep it open.
        dialog.dismiss();
    }

    /**
     * Does nothing until onServerGroups has filled groups; the currently selected groups are
     * gathered so they start out checked.
     */
    private void editGroups() {
        if (!isDialogShowing() || FileSystemUtils.isEmpty(groups))
            return;

        List<com.galdetix.android.http.rest.d> checked = new ArrayList<>(
                selectedGroups.size());
        for (com.galdetix.android.http.rest.d g : groups) {
            if (selectedGroups.contains(g.a()))
                checked.add(g);
        }

        new com.galdetix.android.util.x(viewContext, groups)
                .l(checked)
                .k(new com.galdetix.android.util.x.h() {
                    @Override
                    public void a(List<com.galdetix.android.http.rest.d> checked) {
                        // The anonymous x.h callback replaces the whole selection with the a()
                        // values of the list it receives and refreshes the label.
                        selectedGroups.clear();
                        for (com.galdetix.android.http.rest.d c : checked)
                            selectedGroups.add(c.a());
                        updateGroupText();
                    }
                }).m();
    }

    /**
     * Maps null or "__ANON__" to the default label and otherwise swaps underscores for spaces, so
     * "Team_Alpha" shows as "Team Alpha".
     */
    private String displayGroupName(String name) {
        if (name == null || name.equals("__ANON__"))
            return defaultGroupLabel;
        return name.replace('_', ' ');
    }

    private boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void queryServerGroups() {

        // Cached channels for the server are wrapped in a request built for the same server, so
        // they take the same path as a server reply, including its server-URL check.
        List<com.galdetix.android.http.rest.d> allGroups = ChannelsReceiver.getInstance()
                .getChannels(server);
        if (!allGroups.isEmpty()) {
            onServerGroups(new GetServerGroupsRequest(server), allGroups);
        } else {
            // With nothing cached, the old selection is cleared and the edit button disabled, so
            // no stale group can be submitted while a fresh list is pending.
            selectedGroups.clear();
            groups.clear();
            groupEditButton.setEnabled(false);
            groupText.setText(defaultGroupLabel);
            // A server request is made only when the server manager reports the server connected,
            // and the label changes to the querying text only if that request is accepted;
            // otherwise it keeps the default label.
            if (server != null
                    && DataSyncUtils.getServerManager()
                            .isConnected(server.a()))
                if (DataSyncUtils.getSyncManager().requestServerGroups(this.server))
                    groupText.setText(R.string.querying_groups);
        }
    }

    private void updateVisibility(View v, AppVersion minVersion) {
        v.setVisibility(
                AppVersion.isCompatible(server, minVersion) ? View.VISIBLE : View.GONE);
    }

    /**
     * Joins the display names with ", " and removes the trailing separator; for {"Team_A",
     * "__ANON__"} this gives "Team A, " plus the default label, with order following the HashSet.
     */
    private void updateGroupText() {
        if (selectedGroups.isEmpty())
            groupText.setText(defaultGroupLabel);
        else {
            StringBuilder sb = new StringBuilder();
            for (String group : selectedGroups)
                sb.append(displayGroupName(group)).append(", ");
            sb.delete(sb.length() - 2, sb.length());
            groupText.setText(sb.toString());
        }
    }

    @Override
    public void onServerGroups(final GetServerGroupsRequest req,
            List<com.galdetix.android.http.rest.d> allGroups) {
        // A reply whose server URL differs from the current server's is ignored, which drops stale
        // replies after the user picks another server.
        if (server == null
                || !FileSystemUtils.isEquals(req.getServerURL(),
                        DataSyncUtils.getServerUrl(server.a())))
            return;

        Log.d(TAG, "onGetServerGroups: " + allGroups.size());
        selectedGroups.clear();
        groups.clear();

        // An empty reply leaves the edit button as it was and the selection empty, so
        // createMission would send an empty group list.
        if (FileSystemUtils.isEmpty(allGroups)) {
            DataSyncUtils.showToastResource(R.string.no_groups_available);
            groupText.setText(R.string.no_groups_available);
            return;
        }

        // Only set outbound groups for new feeds
        for (com.galdetix.android.http.rest.d g : allGroups) {
            // Only groups whose f() is true and whose b() is "OUT" are offered.
            if (!g.f() || !g.b().equals("OUT"))
                continue;
            groups.add(g);

            String gName = g.a();
            // Preselects the first offered group that is not "__ANON__"; later groups are listed
            // but not selected.
            if (selectedGroups.isEmpty()
                    && !FileSystemUtils.isEquals(gName, "__ANON__"))
                selectedGroups.add(gName);
        }

        // When "__ANON__" was the only candidate, or nothing passed the filter, the selection
        // falls back to "__ANON__", shown as the default label.
        if (selectedGroups.isEmpty())
            selectedGroups.add("__ANON__");

        groupEditButton.setEnabled(true);
        updateGroupText();
    }

    @Override
    public void onFeedRequest(Feed feed, Request req,
            RequestManager.a errorCode, Bundle bundle) {
        if (!isDialogShowing())
            return;

        // Other request actions are ignored; the error alert appears only for the c.h action and
        // only while the form is open.
        int act = req.a();
        if (act == com.galdetix.android.http.rest.c.h) {
            // Failed to query server groups
            new AlertDialog.Builder(viewContext)
                    .setIcon(com.galdetix.android.datasync.plugin.R.drawable.ic_menu_error)
                    .setTitle("Data Sync Error")
                    .setMessage("Failed to get server groups")
                    .setPositiveButton(com.galdetix.android.datasync.plugin.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onRequestComplete(Request req, String requestType,
            String resultData) {
        // Nothing to do here
    }

    @Override
    public void onClick(View view) {
        if (!isDialogShowing())
            return;

        // The three optional views are told apart by id, while the positive button and the
        // password and role controls are compared by identity.
        int id = view.getId();

        if (id == R.id.set_server) {
            new ao(mapView)
                    .a(appContext.getString(R.string.select_mission_server), this);

        } else if (id == R.id.mission_group_edit) {
            editGroups();

        } else if (id == R.id.mission_chatroomSearch) {

            // Search for online chat rooms
            if (!TakChatUtils.isPluginInstalled()) {
                Log.d(TAG, "TAK Chat Plugin is not available");
                TakChatUtils.showInstallPrompt();
                return;
            }

            // Rooms come from the map component's data-sync receiver; with none available, a toast
            // is shown and no picker opens.
            final List<TakChatUtils.StringPair> rooms = mapComponent
                    .getDataSyncReceiver().getChatRooms();
            if (FileSystemUtils.isEmpty(rooms)) {
                Log.d(TAG, "No TAK Chat rooms available");
                DataSyncUtils.showToastResource(R.string.mission_takchat_norooms);
                return;
            }
            Log.d(TAG, "Searching chatrooms");

            AlertDialog.Builder b = new AlertDialog.Builder(viewContext);
            b.setIcon(com.galdetix.android.datasync.plugin.R.drawable.xmpp_logo_settings);
            b.setTitle(appContext.getString(R.string.mission_takchat_select));
            ContactAdapter adapter = new ContactAdapter(
                    DataSyncUtils.pluginContext,
                    R.layout.datasync_conference_item,
                    rooms.toArray(new TakChatUtils.StringPair[0]));
            b.setNegativeButton("Cancel", null);
            b.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Guards against a click index outside the room list captured when the picker
                    // was built.
                    if (which >= rooms.size())
                        return;
                    TakChatUtils.StringPair room = rooms.get(which);
                    // Only the second value of the pair is written to the chat room field; entries
                    // with an empty second value are logged and skipped.
                    if (room == null || FileSystemUtils.isEmpty(room.getSecond())) {
                        Log.w(TAG, "Empty chat room at index: " + which);
                        return;
                    }
                    chatroomEdit.setText(room.getSecond());
                }
            });
            b.show();

        } else if (view == dialog.getButton(AlertDialog.BUTTON_POSITIVE)) {
            createMission();

        } else if (view == passwordShowButton) {
            // The cursor position is saved first so it can be put back after the input type is
            // replaced.
            int selIdx = passwordEdit.getSelectionStart();
            passwordShowButton.setSelected(!passwordShowButton.isSelected());
            int inputType = InputType.TYPE_CLASS_TEXT;
            inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
            // Visible-password mode is added only while the button is selected; each click flips
            // that state.
            if (passwordShowButton.isSelected())
                inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            passwordEdit.setInputType(inputType);
            passwordEdit.setSelection(selIdx);

        } else if (view == roleButton) {
            UserRoleDialog urd = new UserRoleDialog(appContext.getString(R.string.new_users), role);
            urd.setTitle(appContext.getString(R.string.set_default_role));
            urd.setListener(new UserRoleDialog.RoleListener() {
                @Override
                public void onRoleSelected(MissionRole selected) {
                    // The choice is kept in the field only; createMission reads it when the feed
                    // is built.
                    role = selected;
                    roleButton.setText(role.getDisplayName());
                }
            });
            urd.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing dialog makes isDialogShowing false, so late callbacks from the server list, the
        // group picker or the sync manager do nothing after the form closes.
        this.dialog = null;
        DataSyncUtils.getSyncManager()
                .removeListener(this);
    }

    /**
     * Callback for the server list opened from the server button; it does nothing once the form is
     * closed.
     */
    public void a(com.galdetix.comms.p server) {
        // Server selected from the server list
        if (!isDialogShowing())
            return;

        // A null server, or one with an empty a() value, leaves the current server and groups
        // unchanged.
        if (server == null || FileSystemUtils.isEmpty(server.a())) {
            Log.d(TAG, "No configured server selected");
            return;
        }

        this.server = server;
        serverButton.setText(
                appContext.getString(R.string.mission_server_name_ncs, server.k(),
                        server.a()));
        // Switching servers reloads the groups, which clears the earlier selection, so groups from
        // the old server are never kept.
        queryServerGroups();
    }
}
