/*
 * Builds and shows a details dialog for one Feed. In import mode it offers join or one-time
 * download, and in edit mode it offers editable settings. showDialog inflates the layout, fills it
 * from the feed and wires the buttons; view clicks go through onClick, and the subscriber count
 * arrives later through onItemChanged, which caches it in groupMembers. On Save, subscription,
 * auto-publish and notification changes go straight to the feed, while description, chatroom,
 * hashtags, groups and default role are compared with the feed and, if any differ, packed into
 * pendingEdit and applied only after a confirmation prompt. Because the handlers share the dialog
 * and view fields, showDialog must run before any of them.
 */
package talvator.datasync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import atak.core.fb;
import atak.core.fc;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hashtags.view.HashtagEditText;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.get.GetFeedSubsRequest;
import com.galdetix.android.missionapi.net.http.get.GetServerGroupsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedPasswordRequest;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dialog showing the details of a feed, with editable settings
 */
public class FeedDetailsDialog implements ItemChangeListener, DialogInterface.OnDismissListener, View.OnClickListener {

    private static final String TAG = "FeedDetailsDialog";

    private final MapView mapView;
    /**
     * Context taken from the map view; used wherever a dialog or progress window is built on
     * screen.
     */
    private final Context viewContext;
    /**
     * Context used to resolve string resources and passed to helper dialogs and adapters.
     */
    private final Context context;
    private final Feed feed;
    /**
     * Working copy of the feed's group names; the picker and the group text read and change this
     * set, and the feed sees it only when pendingEdit passes it to feed.R0.
     */
    private final Set<String> selectedGroupNames;

    private DialogInterface.OnDismissListener dismissListener;
    private AlertDialog dialog;
    private View groupMembersView;
    private TextView usersText;
    /**
     * Stays null until a GetFeedSubsRequest succeeds in onItemChanged, then persists, so a later
     * showDialog on the same instance shows the cached count instead of requesting again.
     */
    private MissionSubscribers groupMembers;
    private EditText chatroomEdit;
    private Button roleButton;
    /**
     * Role picked with the role button; compared with feed.l on Save to decide whether the
     * extended details changed.
     */
    private MissionRole defaultRole;
    private TextView groupText;
    /**
     * Set only by saveMission, right before the confirmation prompt that runs it, so the prompt's
     * OK handler always finds it non-null.
     */
    private Runnable pendingEdit;

    /**
     * Uses the map view and plugin context held statically by DataSyncUtils.
     */
    public FeedDetailsDialog(Feed feed) {
        this(DataSyncUtils.mapView, DataSyncUtils.pluginContext, feed);
    }

    public FeedDetailsDialog(MapView mapView, Context context,
            Feed feed) {
        this.mapView = mapView;
        // Read from the map view so that dialogs attach to its window, not to the plugin context.
        this.viewContext = mapView.getContext();
        this.context = context;
        this.feed = feed;
        // Starts equal to feed.l, so an unchanged role button leaves the role comparison on Save
        // false.
        this.defaultRole = feed.l;

        // Pull assigned group names
        selectedGroupNames = new HashSet<>(feed.getGroups());
    }

    /**
     * Format a group name for user-friendly display
     * i.e. replace underscores with spaces
     * @param group Server group name
     * @return Display name for group
     */
    private String groupDisplayName(String group) {
        // A null name or the literal "__ANON__" both show the default-group label from resources.
        if (group == null || group.equals("__ANON__"))
            return context.getString(R.string.mission_group_default_label);
        // Only underscores change, e.g. "Blue_Team_A" becomes "Blue Team A"; case and other
        // characters stay as they are.
        return group.replace('_', ' ');
    }

    /**
     * Save the edited mission
     * @param missionName Name of the mission from the server
     * @param extendedDesc Extended description
     * @param chatroom Chatroom
     * @param hashtags Hashtags
     */
    private void saveMission(final String missionName, final String extendedDesc,
            final String chatroom, final fb hashtags, boolean extChanged, boolean tagChanged) {
        // Without a connection nothing is queued and no prompt appears, so the dialog's edits are
        // dropped apart from the log line.
        if (!DataSyncUtils.checkFeedConnected(feed, false)) {
            Log.w(TAG, "Cannot save mission when not connected");
            return;
        }

        // The new values are written onto the feed only once the confirmation prompt is accepted,
        // just before editFeed is called.
        pendingEdit = new Runnable() {
            @Override
            public void run() {
                feed.name = missionName;
                feed.d_2 = extendedDesc;
                feed.chatRoom = chatroom;
                feed.T0(hashtags, true);
                feed.R0(selectedGroupNames);
                // Uses the same two checks as canEdit in showDialog, so a role picked without that
                // right is not written to the feed.
                if (feed.supports(AppVersion.CURRENT) && feed.hasPermission(16)) {
                    feed.l = defaultRole;
                }
            }
        };

        // The flags pass through unchanged to editFeed once the user confirms.
        showConfirmEditDialog(extChanged, tagChanged);
    }

    /**
     * Update the group name text view
     */
    private void updateGroupText() {
        // Order follows the HashSet's iteration, so the listed order is not fixed between runs.
        StringBuilder groups = new StringBuilder();
        for (String group : selectedGroupNames)
            groups.append(groupDisplayName(group)).append(", ");
        // Removes the trailing ", ": for {"Red_Team", "__ANON__"} the text is "Red Team, " plus
        // the default label, minus the last two characters; an empty set leaves an empty string
        // and skips the delete.
        if (groups.length() > 2)
            groups.delete(groups.length() - 2, groups.length());
        groupText.setText(groups.toString());
    }

    /**
     * Ask user to confirm remove password for this feed
     */
    private void showRemovePasswordDialog(
            final FeedPasswordUpdater updater) {
        DialogBuilder b = new DialogBuilder();
        b.setIcon(R.drawable.ic_permissions);
        b.setTitle(R.string.remove_password);
        b.setMessageFormat(R.string.remove_password_confirm, feed.name);
        b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                // The local password is cleared first, then an empty-string password request is
                // queued for the server.
                SubscriptionUtils.clearPassword(feed);
                ((PublishQueue) DataSyncUtils.getSyncManager())
                        .enqueue(
                                new PutFeedPasswordRequest(feed,
                                        ""));
                // Both the password prompt and the details dialog close after removal, since the
                // details shown would now be stale.
                updater.dismiss();
                dialog.dismiss();
            }
        });
        b.setNegativeButtonRes(R.string.cancel);
        b.show();
    }

    /**
     * Prompt for confirmation of editing a mission
     */
    private void showConfirmEditDialog(final boolean extChanged,
            final boolean tagChanged) {
        DialogBuilder b = new DialogBuilder();
        b.setTitle(R.string.mission_details_confirm_title);
        b.setMessage(R.string.mission_details_confirm_message);
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes the captured values onto the feed, so the feed is changed locally even
                // when editFeed then reports failure.
                pendingEdit.run();
                Log.d(TAG, "Mission has been edited: " + feed.toString());
                // A false return only produces a toast and an error log; the local changes from
                // pendingEdit are not rolled back.
                if (!DataSyncUtils.getSyncManager()
                        .editFeed(feed, extChanged,
                                tagChanged)) {
                    DataSyncUtils.showToastResource(
                            R.string.err_mission_create_failed);
                    Log.e(TAG,
                            "Failed to edit mission");
                }
            }
        });
        b.setNegativeButtonRes(R.string.cancel);
        b.show();
    }

    /**
     * Load available server groups
     */
    private void loadServerGroups() {
        com.galdetix.comms.p server = feed.getServer();
        // Returns with no message when there is no server or server.o() is false, so the group
        // edit button then does nothing visible.
        if (server == null || !server.o())
            return;
        // Shown on the map view's context and dismissed in the response callback, whatever the
        // outcome.
        final ProgressDialog progress = new ProgressDialog(
                viewContext);
        progress.setMessage(
                context.getString(R.string.mn_get_servergroups_msg,
                        server.k()));
        progress.show();
        ((PublishQueue) DataSyncUtils.getSyncManager()).sendWithCallback(new GetServerGroupsRequest(server),
                new ItemChangeListener() {
                    @Override
                    public void onItemChanged(ApiRequest request,
                            ApiResponse response) {
                        DataSyncUtils
                                .postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dismissed before the success check so a failed request
                                        // does not leave the progress window open.
                                        progress.dismiss();
                                        // On failure no picker and no error message are shown.
                                        if (response.isSuccess()) {
                                            // Only show INs
                                            List<com.galdetix.android.http.rest.d> groups = new ArrayList<>();
                                            for (com.galdetix.android.http.rest.d r : ((ServerGroupsResponse) response)
                                                    .getGroups()) {
                                                if (r.b().equals(
                                                        "IN"))
                                                    groups.add(r);
                                            }
                                            // Hands over only the groups whose b() equals "IN";
                                            // showGroupPicker returns if that filter leaves none.
                                            showGroupPicker(groups);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Show group picker dialog (for server with groups)
     * @param groups List of group objects
     */
    private void showGroupPicker(List<com.galdetix.android.http.rest.d> groups) {
        // Covers both a null and an empty list, so the picker is never built without entries.
        if (FileSystemUtils.isEmpty(groups))
            return;

        // Determine which groups are already assigned
        List<com.galdetix.android.http.rest.d> selGroups = new ArrayList<>(groups.size());
        // Preselects the groups whose a() value is already in the working set.
        for (com.galdetix.android.http.rest.d g : groups) {
            if (selectedGroupNames.contains(g.a()))
                selGroups.add(g);
        }

        // Display dialog
        final com.galdetix.android.util.x picker = new com.galdetix.android.util.x(viewContext,
                groups)
                        .l(selGroups)
                        .k(new com.galdetix.android.util.x.h() {
                            @Override
                            public void a(List<com.galdetix.android.http.rest.d> selected) {
                                // Clearing first means that any name not in the picker's
                                // selection, including an assigned group missing from the filtered
                                // server list, is removed from the set.
                                selectedGroupNames.clear();
                                for (com.galdetix.android.http.rest.d group : selected) {
                                    selectedGroupNames
                                            .add(group.a());
                                }
                                updateGroupText();
                            }
                        });

        // Posted rather than called directly so the picker opens from the runnable queue that
        // DataSyncUtils manages.
        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                picker.m();
            }
        });
    }

    /**
     * Entry point for the join and download-once buttons; always requests the password check.
     */
    private void runWithPassword(boolean sub, Runnable run) {
        applySubscriptionAndRun(sub, run, true);
    }

    /**
     * When checkPw is true and the feed has a password, it prompts and returns; validate then
     * stores the password and calls back in with checkPw false, which skips the prompt and falls
     * through to dismiss and act.
     */
    private void applySubscriptionAndRun(final boolean sub, final Runnable run,
            boolean checkPw) {
        if (!DataSyncUtils.checkFeedConnected(feed, false))
            return;

        // Copied into a local so the recursive call can turn the check off without touching the
        // caller's value.
        boolean checkMode = checkPw;
        if (checkMode && feed.hasPassword) {
            // Ask for the password first, then try again
            final FeedPasswordUpdater updater = new FeedPasswordUpdater(feed);
            updater.setTitle(context.getString(
                    R.string.enter_feed_password, feed.name));
            updater.showPasswordPrompt(new FeedPasswordUpdater.PasswordCallback() {
                @Override
                public boolean validate(String pw) {
                    if (pw.isEmpty()) {
                        DataSyncUtils.showToastResource(
                                R.string.please_enter_feed_password);
                        return false;
                    }
                    if (!DataSyncUtils.checkFeedConnected(feed, false))
                        return false;
                    SubscriptionUtils
                            .setPassword(feed, pw);
                    // Called only after the password is stored, so this second pass relies on the
                    // stored password instead of prompting again.
                    applySubscriptionAndRun(sub, run, false);
                    return true;
                }
            });
            return;
        }
        // The details dialog closes before subscribing or refreshing, so nothing after this line
        // depends on its views.
        dialog.dismiss();

        if (sub) {
            // A password-protected feed is only marked subscribed here; only the no-password path
            // calls subscribe and FeedRefresh.showFeed.
            if (feed.hasPassword)
                feed.setSubscribed(true);
            else {
                feed.subscribe();
                FeedRefresh.showFeed(feed);
            }
        } else {
            // For a one-time download, only the feed's list item is refreshed, and only when both
            // the FeedRefresh instance and that item exist.
            FeedRefresh refresh = FeedRefresh.getInstance();
            if (refresh != null) {
                FeedListItem item = refresh
                        .getFeedItem(feed.getUid());
                if (item != null)
                    item.refresh();
            }
        }
        // The callback runs after the subscribe or refresh step, and only when the flow reaches
        // here, not while the password prompt is still open.
        if (run != null)
            run.run();
    }

    /**
     * The stored listener is reached only through onDismiss, which showDialog registers on the
     * dialog it builds.
     */
    public void setOnDismissListener2(
            DialogInterface.OnDismissListener l) {
        dismissListener = l;
    }

    /**
     * Display alert dialog with only the features accessible to the user
     * @return True once the dialog is shown
     */
    public boolean showDefault() {
        // A locally subscribed feed opens in edit mode, otherwise in import mode; no callback is
        // passed.
        return showWithMode(feed.isSubscribed());
    }

    /**
     * Show dialog with a callback
     * @param cb Callback run after joining or downloading the feed
     * @return True once the dialog is shown
     */
    public boolean showWithCallback(Runnable cb) {
        // Edit mode here needs the feed to be subscribed both locally and on the server; otherwise
        // the import buttons call cb after joining or downloading.
        return showDialog(feed.isSubscribed()
                && feed.isSubscribedOnServer(), cb);
    }

    /**
     * Display dialog in import/edit mode
     * @param edit Show edit mode
     * @return True once the dialog is shown
     */
    public boolean showWithMode(boolean edit) {
        return showDialog(edit, null);
    }

    /**
     * Build and show the details dialog
     * @param edit Show edit mode
     * @param cb Callback run after joining or downloading the feed
     * @return True once the dialog is shown
     */
    public boolean showDialog(final boolean edit, final Runnable cb) {
        // Controls the role row's visibility and, through saveMission, whether the default role
        // can be saved.
        final boolean modern = feed.supports(
                AppVersion.CURRENT);
        final boolean canPub = feed.hasPermission(2);

        final boolean canEdit = feed.hasPermission(16);
        final boolean canEditGroups = feed
                .hasPermission(32);
        // Fields are editable only in edit mode and with the publish right; editable false also
        // hides the chat search and export buttons.
        final boolean editable = edit && canPub;

        View root = DataSyncUtils
                .inflateView(R.layout.datasync_mission_details);
        final ImageButton exportBtn = root.findViewById(R.id.mission_export);
        final ImageButton settingsBtn = root.findViewById(R.id.full_settings);
        final CheckBox subBox = root.findViewById(R.id.subscribed);
        // The checkbox reflects the server-side subscription, which the Save handler compares
        // against to detect a change.
        subBox.setChecked(feed.isSubscribedOnServer());
        final CheckBox notificationsBox = root.findViewById(R.id.notifications);
        notificationsBox.setChecked(feed.p);
        final CheckBox autoPublishBox = root.findViewById(R.id.auto_publish);
        autoPublishBox.setChecked(feed.s0());
        // Auto-publish can be toggled only when subscribed on the server with the same right as
        // canPub, and is hidden entirely for a feed not subscribed locally.
        autoPublishBox.setEnabled(feed.isSubscribedOnServer() && feed.hasPermission(2));
        if (!feed.isSubscribed()) {
            autoPublishBox.setVisibility(View.GONE);
        }

        final ImageButton showQrCode = root.findViewById(R.id.show_qrcode);
        showQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeUtils.showFeedQrCode(feed);
            }
        });

        TextView missionNameV = root.findViewById(R.id.mission_name);
        missionNameV.setText(feed.name);

        TextView serverNameV = root
                .findViewById(R.id.server_name);
        TextView serverUrlV = root.findViewById(R.id.server_url);
        com.galdetix.comms.p server = DataSyncUtils.getFeedEndpoint(feed);
        // Falls back to the currently selected server when the feed has no endpoint; with neither,
        // the name and URL views keep their layout text.
        if (server == null)
            server = DataSyncUtils.getServerManager().getSelectedServer();
        if (server != null) {
            serverNameV.setText(server.k());
            serverUrlV.setText(context.getString(
                    R.string.mission_server_url_format, server.a()));
        }

        // Creation date
        TextView createdV = root.findViewById(R.id.mission_created);
        // Hidden by default and shown only when buildSubtitle returns non-empty text.
        createdV.setVisibility(View.GONE);
        StringBuilder createdStr = feed.buildSubtitle();
        if (createdStr.length() > 0) {
            createdV.setVisibility(View.VISIBLE);
            createdV.setText(createdStr.toString());
        }

        // Latest update time across the feed's changes
        long last = feed.i_2;
        for (ChangeData data : feed.getContents()) {
            long updated = TimeUtils.parseTime(
                    ((ChangeData) data).p());
            // Keeps the largest value: starting from feed.i_2 = 1000 with contents parsed to 900
            // and 1500, last ends as 1500.
            if (updated > last)
                last = updated;
        }

        TextView missionContentsV = root
                .findViewById(R.id.mission_contents);
        missionContentsV.setText(DataSyncUtils.describeFeedContents(feed));

        TextView missionUpdatedV = root.findViewById(R.id.mission_updated);
        missionUpdatedV.setText(DataSyncUtils.formatTimestamp(last));

        groupMembersView = root.findViewById(R.id.mission_groupMembers);
        // Disabled until a member list is cached; onItemChanged enables it later only if the count
        // is above zero.
        groupMembersView.setEnabled(groupMembers != null);
        groupMembersView.setOnClickListener(this);
        usersText = root.findViewById(R.id.mission_users);
        root.findViewById(R.id.mission_password_protected).setVisibility(
                feed.hasPassword ? View.VISIBLE : View.GONE);

        // A password-protected feed in import mode hides contents and members and sends no
        // subscriber request, since those details may need the password.
        if (feed.hasPassword && !edit) {
            root.findViewById(R.id.mission_contents_layout).setVisibility(
                    View.GONE);
            root.findViewById(R.id.mission_users_layout).setVisibility(
                    View.GONE);
            groupMembersView.setVisibility(View.GONE);
        } else if (groupMembers == null) {
            // Fetch users
            boolean sent = DataSyncUtils.getSyncManager()
                    .requestSubscribers(feed, true, this);
            // Passing this as listener means the response lands in onItemChanged; a false return
            // shows an error string instead of the loading text.
            if (sent)
                usersText.setText(R.string.mission_users_loading);
            else
                usersText.setText(R.string.err_mission_url);
        } else {
            // Reached when an earlier showDialog or response on this instance already cached the
            // members.
            usersText.setText(context.getString(
                    R.string.mission_users_count, groupMembers.getCount()
                    ));
        }

        // Assigned role
        root.findViewById(R.id.mission_role_layout).setVisibility(modern
                ? View.VISIBLE
                : View.GONE);
        TextView roleTxt = root.findViewById(R.id.mission_role_txt);
        roleTxt.setText(feed.l.getDisplayName());
        roleButton = root.findViewById(R.id.mission_role_btn);
        roleButton.setText(roleTxt.getText());
        roleButton.setOnClickListener(this);
        // The role button replaces the read-only text only in edit mode with the edit right.
        if (!edit || !canEdit) {
            roleButton.setVisibility(View.GONE);
            roleTxt.setVisibility(View.VISIBLE);
        }

        // Set password button
        View setPasswordContainer = root.findViewById(R.id.mission_password);
        setPasswordContainer.setOnClickListener(this);
        // The password row appears only under the same conditions as the role button.
        setPasswordContainer.setVisibility(edit && canEdit
                ? View.VISIBLE
                : View.GONE);

        // Group (mutable)
        groupText = root.findViewById(R.id.mission_group);
        updateGroupText();
        ImageButton groupEditBtn = root.findViewById(
                R.id.mission_group_edit);
        // The group edit button depends only on the group-edit right, not on edit mode or
        // editable.
        groupEditBtn.setEnabled(canEditGroups);
        groupEditBtn.setOnClickListener(this);

        // Additional details (mutable)
        final EditText descV = root.findViewById(R.id.mission_desc);
        // With existing text, the field is shown and enabled only if editable; with no text it
        // stays visible and empty when editable, or is hidden with its label when not.
        if (!FileSystemUtils.isEmpty(feed.d_2)) {
            descV.setText(feed.d_2);
            descV.setEnabled(editable);
        } else if (!editable) {
            final View descLabel = root.findViewById(R.id.mission_desc_label);
            descV.setVisibility(View.GONE);
            descLabel.setVisibility(View.GONE);
        }

        // Chatroom (mutable)
        chatroomEdit = root
                .findViewById(R.id.mission_chatroom);
        // Same show-or-hide rule as the description, keyed on feed.hasChat() instead of empty
        // text.
        if (feed.hasChat()) {
            chatroomEdit.setText(feed.chatRoom);
            chatroomEdit.setEnabled(editable);
        } else if (!editable) {
            final View chatroomLabel = root
                    .findViewById(R.id.mission_chatroom_label);
            chatroomEdit.setVisibility(View.GONE);
            chatroomLabel.setVisibility(View.GONE);
        }
        chatroomEdit.addTextChangedListener(
                new SingleLineTextWatcher2(chatroomEdit));

        // Hashtags (mutable)
        final HashtagEditText hashtags = root.findViewById(R.id.feed_hashtags);
        hashtags.setMixedInput(true);
        final String existingHashTags = TextUtils
                .joinHashtags(feed.T());
        // Compares the joined tag string; that same string is used on Save to tell whether the
        // tags changed.
        if (!FileSystemUtils.isEmpty(existingHashTags)) {
            hashtags.setText(existingHashTags);
            hashtags.setEnabled(editable);
        } else if (!editable) {
            final View hashtagsLabel = root
                    .findViewById(R.id.feed_hashtags_label);
            hashtags.setVisibility(View.GONE);
            hashtagsLabel.setVisibility(View.GONE);
        }
        hashtags.addTextChangedListener(
                new SingleLineTextWatcher2(hashtags));

        // Chatroom search button (TakChat plugin)
        ImageButton chatSearchBtn = root.findViewById(R.id.mission_chatroomSearch);
        // The chat search button is hidden when not editable but still gets the listener, so its
        // onClick branch is reached only from the visible button.
        if (!editable)
            chatSearchBtn.setVisibility(View.GONE);
        chatSearchBtn.setOnClickListener(this);

        // Export button
        if (!editable)
            exportBtn.setVisibility(View.GONE);
        // The listener is set even when the button is hidden, so performClick from the Export
        // positive button still reaches onClick.
        exportBtn.setOnClickListener(this);

        AlertDialog.Builder b = new AlertDialog.Builder(viewContext);
        b.setView(root);
        // This Save listener runs only in edit mode with the publish right; other modes replace
        // the positive button's click listener after show.
        b.setPositiveButton(context.getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        boolean changed = false;
                        boolean subbed = subBox.isChecked();
                        // A subscription change needs a connection; without one the handler
                        // returns early, skipping the auto-publish, notification and detail
                        // changes too.
                        if (feed.isSubscribedOnServer() != subbed) {
                            if (!DataSyncUtils.checkFeedConnected(feed,
                                    false)) {
                                Log.w(TAG,
                                        "Cannot subscribe when not connected");
                                return;
                            }
                            // Subscribing to a password-protected feed goes through the password
                            // updater instead of setting the flag directly.
                            if (subbed && feed.isPasswordProtected()) {
                                FeedPasswordUpdater updater = new FeedPasswordUpdater(
                                        feed);
                                updater.promptPassword(true);
                            } else
                                feed.setSubscribed(subbed);
                        }

                        // Both toggles are written at once and share one changed flag, so
                        // notifyUpdate runs at most once per Save.
                        if (feed.s0() != autoPublishBox.isChecked()) {
                            feed.O0(autoPublishBox.isChecked());
                            changed = true;
                        }
                        if (feed.p != notificationsBox.isChecked()) {
                            feed.p = notificationsBox.isChecked();
                            changed = true;
                        }
                        if (changed)
                            feed.notifyUpdate();

                        // Details are compared only when the feed reports a server subscription
                        // and the box is still checked, so unsubscribing never saves edits.
                        if (feed.isSubscribedOnServer() && subbed) {
                            // Any details changed?
                            String extended = descV.getText()
                                    .toString();
                            String room = chatroomEdit.getText().toString();
                            String tagsStr = hashtags.getText().toString();
                            boolean extUpdated = !FileSystemUtils
                                    .isEquals(feed.d_2, extended);
                            extUpdated |= !FileSystemUtils
                                    .isEquals(feed.chatRoom, room);
                            // The role counts as an extended-details change, sharing the flag with
                            // description and chatroom.
                            extUpdated |= defaultRole != feed.l;
                            boolean tagUpdated = !FileSystemUtils.isEquals(
                                    existingHashTags, tagsStr);
                            // A set comparison ignores order, so the same groups in a different
                            // order count as unchanged.
                            boolean grpUpdated = !new HashSet<>(
                                    feed.getGroups()
                                            ).equals(selectedGroupNames);
                            if (extUpdated || tagUpdated || grpUpdated) {
                                // The feed name is passed through unchanged, since this dialog has
                                // no name editor.
                                saveMission(feed.name,
                                        extended, room,
                                        new fb(fc.a(tagsStr)),
                                        extUpdated, tagUpdated);
                            }
                        }
                    }
                });

        b.setNegativeButton(context.getString(R.string.cancel), null);

        // The dialog must be shown before getButton, which returns the button views only once the
        // dialog has been created.
        dialog = b.show();
        dialog.setOnDismissListener(this);

        if (!edit) {
            // The builder set no neutral button, so it is made visible and labelled here for the
            // download-once action.
            Button neut = dialog
                    .getButton(
                            DialogInterface.BUTTON_NEUTRAL);
            neut.setVisibility(View.VISIBLE);
            neut.setText(context.getString(R.string.download_once));
            neut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runWithPassword(false, cb);
                }
            });

            Button pos = dialog
                    .getButton(
                            DialogInterface.BUTTON_POSITIVE);
            pos.setText(context.getString(R.string.join_detail));
            // A listener set on the Button itself replaces AlertDialog's own handler, so the Save
            // logic and automatic dismissal do not run; runWithPassword dismisses the dialog
            // itself.
            pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runWithPassword(true, cb);
                }
            });
        } else if (!canPub) {
            // In edit mode without the publish right, the positive button becomes Export instead
            // of Save.
            Button pos = dialog
                    .getButton(
                            DialogInterface.BUTTON_POSITIVE);
            pos.setText(context.getString(R.string.export));
            pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the export button's handler, which dismisses the dialog and opens the
                    // export options even though that button is hidden.
                    exportBtn.performClick();
                }
            });
        }

        if (edit) {
            settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "Displaying advanced settings");
                    DataSyncPreferences.openSettings();
                    dialog.dismiss();
                }
            });
        } else {
            // Import mode hides the settings button and both checkboxes, so only the join and
            // download actions remain.
            settingsBtn.setVisibility(View.GONE);
            subBox.setVisibility(View.GONE);
            notificationsBox.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatch is by view id; the role button is matched by reference further down, after all
        // id branches return.
        if (id == R.id.mission_groupMembers) {
            FeedUsersDialog dialog = new FeedUsersDialog(mapView, context);
            dialog.showFeed(feed, groupMembers, feed.isSubscribed()
                    && feed.isSubscribedOnServer());
            return;
        } else if (id == R.id.mission_password) {
            // Checked before prompting and again in validate, since the connection can drop while
            // the prompt is open.
            if (!DataSyncUtils.checkFeedConnected(feed, false))
                return;
            final FeedPasswordUpdater updater = new FeedPasswordUpdater(feed);
            updater.setTitle(
                    context.getString(R.string.set_feed_password));
            updater.showPasswordPrompt(new FeedPasswordUpdater.PasswordCallback() {
                @Override
                public boolean validate(String pw) {
                    // An empty entry means removal: it opens the remove-password confirmation and
                    // returns false.
                    if (pw.isEmpty()) {
                        showRemovePasswordDialog(updater);
                        return false;
                    }
                    if (!DataSyncUtils.checkFeedConnected(feed, false))
                        return false;
                    ((PublishQueue) DataSyncUtils.getSyncManager())
                            .enqueue(
                                    new PutFeedPasswordRequest(
                                            feed, pw));
                    // Only the main details dialog is dismissed here, after the new password
                    // request is queued.
                    dialog.dismiss();
                    return true;
                }
            });
            return;
        } else if (id == R.id.mission_chatroomSearch) {
            // Pick a room from the TAK Chat plugin
            if (!TakChatUtils.isPluginInstalled()) {
                Log.d(TAG, "TAK Chat Plugin is not available");
                TakChatUtils.showInstallPrompt();
                return;
            }

            // Uses the room list fetched by the data sync receiver; a null or empty list shows a
            // toast instead of a picker.
            List<TakChatUtils.StringPair> rooms = DataSyncUtils
                    .mapComponent.getDataSyncReceiver().getChatRooms();
            if (FileSystemUtils.isEmpty(rooms)) {
                Log.d(TAG, "No TAK Chat rooms available");
                DataSyncUtils
                        .showToastResource(R.string.mission_takchat_norooms);
                return;
            }

            Log.d(TAG, "Searching chatrooms");
            DialogBuilder b = new DialogBuilder();
            b.setIcon(R.drawable.ic_xmpp);
            b.setTitle(R.string.mission_takchat_select);
            ContactAdapter adapter = new ContactAdapter(context,
                    R.layout.datasync_conference_item,
                    rooms.toArray(new TakChatUtils.StringPair[0]));
            b.setNegativeButton(R.string.cancel, null);
            b.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int idx) {
                    // Guards the list index before get, so an index past the end is ignored.
                    if (idx >= rooms.size())
                        return;
                    TakChatUtils.StringPair room = rooms.get(idx);
                    if (room != null
                            && !FileSystemUtils.isEmpty(room.getSecond()))
                        chatroomEdit.setText(room.getSecond());
                    else
                        Log.w(TAG, "Empty chat room at index: " + idx);
                }
            });
            b.show();
            return;
        } else if (id == R.id.mission_export) {
            // Closes the details dialog first, then opens the export options for the same feed.
            dialog.dismiss();
            MissionExportUtils.showExportOptions(feed);
            return;
        }

        if (v == roleButton) {
            UserRoleDialog d = new UserRoleDialog(context.getString(
                    R.string.new_users), defaultRole);
            d.setTitle(context.getString(R.string.set_default_role));
            d.setListener(new UserRoleDialog.RoleListener() {
                @Override
                public void onRoleSelected(MissionRole role) {
                    // Only the field and button label change; the feed is updated on Save through
                    // the role comparison and saveMission.
                    defaultRole = role;
                    roleButton.setText(role.getDisplayName());
                }
            });
            d.show();
        } else if (id == R.id.mission_group_edit) {
            // Loads server groups asynchronously; the picker appears only after a successful
            // response with at least one "IN" group.
            loadServerGroups();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // With no listener set, dismissal has no further effect.
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    @Override
    public void onItemChanged(final ApiRequest request,
            final ApiResponse response) {
        ((Activity) mapView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only subscriber responses are handled; the hop to the UI thread is needed
                // because the views are updated here.
                if (request instanceof GetFeedSubsRequest) {
                    if (response.isSuccess()) {
                        // Caches the members for later dialogs and for the group members view,
                        // which passes them to FeedUsersDialog.
                        groupMembers = ((JsonDataResponse) response)
                                .getData2();
                        usersText.setText(context.getString(
                                R.string.mission_users_count,
                                        groupMembers.getCount()
                                ));
                        groupMembersView
                                .setEnabled(groupMembers.getCount() > 0);
                    } else {
                        int status = response.getStatus();
                        // HTTP 401 and 403 show the permission message; every other failure shows
                        // the generic failure text.
                        if (status == 401
                                || status == 403)
                            usersText
                                    .setText(R.string.mission_users_request_permission);
                        else
                            usersText.setText(
                                    R.string.mission_users_request_failed);
                    }
                }
            }
        });
    }

    /**
     * Null until showDialog has run; afterwards it returns the most recently built dialog.
     */
    public AlertDialog getDialog() {
        return dialog;
    }
}
