/*
 * Lets the user pick contacts from a server's client list and sends them invitations to the
 * current feed, optionally with a role per user. loadUsers registers this object as a listener,
 * asks for the client list and returns an empty list that onClientListReceived fills later, after
 * dropping our own device, existing subscribers and older duplicates by uid and callsign. The
 * positive button leads either straight to sendInvites or, when roles can be edited, through
 * showRolesDialog, which may first route through confirmAndRemove to warn about older-version
 * users before a nested dialog collects roles. The separate callsign button goes through
 * showCallsignDialog and sendInvite, which opens a role picker first when roles are editable. The
 * set of callsigns shared by several contacts is written by the client-list callback and read by
 * the button handlers under this object's lock.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galdetix.android.datasync.net.request.ClientListRequest;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.put.PutFeedInviteRequest;
import com.galdetix.android.util.ao;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used to invite other users to the specified {@link #feed}.
 */
public class FeedExporter extends UsersDialog
        implements View.OnClickListener, ClientListCallback {

    private static final String TAG = "InviteUsersDialog";

    /**
     * Replaced with a new list on every loadUsers call and filled afterwards by
     * onClientListReceived, so the caller ends up holding the populated list.
     */
    private List<MemberItem> contacts;
    /**
     * Despite the name, it holds callsigns, not uids: those seen on more than one contact in the
     * last client list. Guarded by this object's monitor.
     */
    private final Set<String> selectedUids = new HashSet<>();

    public FeedExporter(MapView mapView, Context context) {
        super(mapView, context);
    }

    /**
     * Copies under the lock, so callers can iterate while a later client-list callback clears and
     * refills the set.
     */
    private synchronized Set<String> getSelectedUids() {
        return new HashSet<>(selectedUids);
    }

    /**
     * Returns the users whose version is below both ATAK_VERSION and WINTAK_VERSION. Users with no
     * version are skipped, and the result is empty whenever the feed does not support STABLE.
     * showRolesDialog treats a non-empty result as legacy users to warn about.
     */
    private List<MemberItem> filterInvitable(List<MemberItem> users) {
        List<MemberItem> ret = new ArrayList<>();
        if (feed.supports(AppVersion.STABLE)) {
            for (MemberItem user : users) {
                ProductVersion2 pk2 = user.getVersion();
                if (pk2 == null)
                    continue;
                if (!pk2.isAtLeast(ProductVersion2.ATAK_VERSION)
                        && !pk2.isAtLeast(ProductVersion2.WINTAK_VERSION))
                    ret.add(user);
            }
        }
        return ret;
    }

    /**
     * A null role with role editing allowed opens a picker that calls back here with the chosen
     * role. Otherwise the main dialog is dismissed and one invite is queued, with a null role if
     * roles can't be edited.
     */
    private void sendInvite(final String callsign, MissionRole role) {
        if (role == null && canEditRoles()) {
            UserRoleDialog dlg = new UserRoleDialog(callsign, feed.L());
            dlg.setFeed(feed);
            dlg.setListener(new UserRoleDialog.RoleListener() {
                @Override
                public void onRoleSelected(MissionRole role) {
                    sendInvite(callsign, role);
                }
            });
            dlg.show();
            return;
        }
        dialog.dismiss();
        PutFeedInviteRequest inviteReq = new PutFeedInviteRequest(feed, callsign, role);
        HandlerContext.getInstance().enqueue(inviteReq);
    }

    /**
     * Dismisses before the empty check, so the dialog closes even when nothing is sent. Builds a
     * single request carrying every invitation. Callsigns in duplicateCallsigns are invited with a
     * null uid, so the invitation names only the callsign, not one of the contacts that share it.
     */
    private void sendInvites(List<MemberItem> users, Set<String> duplicateCallsigns) {
        dialog.dismiss();
        if (FileSystemUtils.isEmpty(users))
            return;
        PutFeedInviteRequest inviteReq = new PutFeedInviteRequest(feed);
        for (MemberItem u : users) {
            String callsign = u.getDisplayName();
            MissionRole role = null;
            // Roles come only from SubscriptionContact entries, as built by showRolesDialog; plain
            // MemberItems from the direct path get a null role.
            if (u instanceof SubscriptionContact)
                role = ((SubscriptionContact) u).getRole();
            if (duplicateCallsigns.contains(callsign))
                inviteReq.addInvitation(null, callsign, role);
            else
                inviteReq.addInvitation(u.getContactUid(), u.getDisplayName(), role);
        }
        HandlerContext.getInstance().enqueue(inviteReq);
    }

    private void showCallsignDialog() {
        final EditText input = new EditText(appContext);
        input.setSingleLine();
        input.setImeOptions(524288);
        DialogBuilder b = new DialogBuilder();
        b.setIcon(R.drawable.ic_user);
        b.setTitle(R.string.enter_callsign);
        b.setView(input);
        b.setPositiveButton(R.string.invite, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String callsign = input.getText().toString();
                if (FileSystemUtils.isEmpty(callsign)) {
                    DataSyncUtils.showToastResource(R.string.enter_callsign_blank);
                    return;
                }
                // A null role lets sendInvite ask for a role when role editing is allowed.
                sendInvite(callsign, null);
            }
        });
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }

    /**
     * An empty selection does nothing. Legacy users found on the first pass hand control to
     * confirmAndRemove, which calls back with checkPlatform false so the warning appears only
     * once. Each remaining user is wrapped in a SubscriptionContact starting at feed.L() and shown
     * in a nested dialog.
     */
    private void showRolesDialog(List<MemberItem> users, boolean checkPlatform) {
        if (users.isEmpty())
            return;
        if (checkPlatform) {
            List<MemberItem> legacyUsers = filterInvitable(users);
            if (!legacyUsers.isEmpty()) {
                confirmAndRemove(users, legacyUsers);
                return;
            }
        }
        final MissionRole currentRole = feed.L();
        // The role edits are kept in these wrappers, and the same list is what the nested dialog
        // shows and what gets sent.
        final List<MemberItem> roleUsers = new ArrayList<>(users.size());
        for (MemberItem u : users)
            roleUsers.add(new SubscriptionContact(mapView, u.getServerContact(),
                    currentRole));
        final UsersDialog dlg = new UsersDialog(mapView, appContext) {
            @Override
            protected List<MemberItem> loadUsers() {
                return roleUsers;
            }

            @Override
            protected void applyRole(SubscriptionContact contact, MissionRole role) {
                contact.setRole(role);
                // The adapter is refreshed only when present, so that the edited role shows in the
                // list.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The nested dialog's loadUsers makes no client-list request, so the
                // duplicate-callsign set is read from the outer dialog.
                if (which == DialogInterface.BUTTON_POSITIVE)
                    FeedExporter.this.sendInvites(roleUsers,
                            FeedExporter.this.getSelectedUids());
            }

            @Override
            protected void initViews() {
                super.initViews();
                adapter.setShowRole(true);
            }

            @Override
            protected boolean canEditRoles() {
                return FeedExporter.this.canEditRoles();
            }
        };
        dlg.setTitle(appContext.getString(R.string.set_invite_roles));
        dlg.showWithRequest(feed, pendingRequest);
    }

    /**
     * Mutates the caller's list in place: on confirm, the legacy users are removed; on cancel,
     * they are kept. Either way the roles dialog reopens with the platform check off.
     */
    private void confirmAndRemove(final List<MemberItem> users,
                                  final List<MemberItem> legacyUsers) {
        LegacyUsersWarningDialog dlg = new LegacyUsersWarningDialog(
                mapView, appContext);
        dlg.setListener(new LegacyUsersWarningDialog.Listener() {
            @Override
            public void onChoice(boolean cancel) {
                if (!cancel)
                    users.removeAll(legacyUsers);
                showRolesDialog(users, false);
            }
        });
        dlg.showUsers(feed, legacyUsers);
    }

    @Override
    protected List<MemberItem> loadUsers() {
        // No pending request means nothing is loaded and null is returned.
        if (pendingRequest == null)
            return null;

        contacts = new ArrayList<>();

        String host = feed.getServer().a();
        String feedName = ao.a(host);
        // The listener is registered before the request so the response cannot arrive unheard; the
        // returned list is still empty at this point.
        HandlerContext.getInstance().addListener(this);
        HandlerContext.getInstance().requestClientList(host, feedName,
                (ArrayList) feed.getGroups());

        return contacts;
    }

    @Override
    public void show(Feed feed) {
        super.show(feed);

        // Relabelling is skipped when the base show left no dialog.
        if (dialog == null)
            return;
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setText(appContext.getString(R.string.invite));
    }

    @Override
    public void onClick(View v) {
        // Invite via callsign
        if (v.getId() == R.id.invite_callsign) {
            showCallsignDialog();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        setTitle(appContext.getString(R.string.invite_users, feed.getName()));

        // Invite by callsign option
        View callsignBtn = listLayout.findViewById(R.id.invite_callsign);
        callsignBtn.setVisibility(View.VISIBLE);
        callsignBtn.setOnClickListener(this);

        // Selection must be on for the positive-button handler to read getSelectedUsers.
        adapter.setSelectable(true);
    }

    @Override
    protected boolean canEditRoles() {
        // Uses the same STABLE check that gates filterInvitable, so the legacy warning only
        // appears when roles are editable.
        return feed.supports(AppVersion.STABLE);
    }

    @Override
    public void onClientListReceived(ClientListRequest request,
                                     List<ServerContact> contacts) {
        // Removing the listener first makes this a one-shot response per loadUsers call.
        HandlerContext.getInstance().removeListener(this);
        Set<String> emptyFilter = null;
        // Existing subscribers' uids are skipped so they are not offered again; with no
        // subscribers the filter stays null and nothing extra is skipped.
        if (pendingRequest.hasSubscribers())
            emptyFilter = new HashSet<>(pendingRequest.getClientUids());
        Map<String, ServerContact> allUidMap = new HashMap<>();
        Map<String, ServerContact> uidMap = new HashMap<>();
        String ourUid = MapView.getDeviceUid();
        // Example: A(uid1,"Bob",d=5), B(uid2,"Bob",d=7), C(uid1,"Ann",d=9). A maps Bob to A; B
        // finds Bob taken, marks it duplicate and wins with 7>5; C replaces A for uid1 (9>5), but
        // Bob now points to uid2, so it stays, and Ann maps to C. The result is B and C, with
        // duplicates {Bob}.
        Set<String> duplicateCallsigns = new HashSet<>();

        // Sort out duplicate UIDs and callsigns
        for (ServerContact c : contacts) {
            String cs = c.c();
            String uid = c.b();
            // Skip our own UID and any excluded UIDs
            if (ourUid.equals(uid) || (emptyFilter != null && emptyFilter.contains(uid)))
                continue;

            // Check for duplicate UID
            ServerContact existing = allUidMap.get(uid);
            if (existing != null) {
                // Don't update UID unless it's more recent
                if (c.d() <= existing.d())
                    continue;

                // Clear old evicted callsign mapping
                ServerContact evictedCallsign = uidMap.get(existing.c());
                // The old callsign is removed only if it still points at this uid, since another
                // uid may have taken it. A uid reported again under the same callsign is therefore
                // not counted as a duplicate.
                if (evictedCallsign != null &&
                    evictedCallsign.b().equals(uid))
                        uidMap.remove(existing.c());
            }
            allUidMap.put(uid, c);

            // Callsign is already used by another contact
            ServerContact existingCs = uidMap.get(cs);
            if (existingCs != null) {
                // Marked as a duplicate whether or not the new contact wins, since two contacts
                // used it.
                duplicateCallsigns.add(cs);

                // Keep the most recent contact for this callsign
                if (c.d() <= existingCs.d())
                    continue;
            }
            uidMap.put(cs, c);
        }

        // Put the filtered contacts
        for (ServerContact contact : uidMap.values())
            this.contacts.add(new MemberItem(mapView, contact));

        // Remember which callsigns are shared by multiple contacts
        synchronized (this) {
            selectedUids.clear();
            selectedUids.addAll(duplicateCallsigns);
        }
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        // Only the positive button acts. When roles are editable it goes through the roles dialog
        // with the platform check; otherwise invites are sent directly with null roles.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            List<MemberItem> users = adapter.getSelectedUsers();
            if (canEditRoles())
                showRolesDialog(users, true);
            else
                sendInvites(users, getSelectedUids());
        }
    }
}
