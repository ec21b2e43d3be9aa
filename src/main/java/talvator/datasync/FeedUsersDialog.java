/*
 * Shows the members of a feed, whose subscribers are held in pendingRequest, with an optional
 * invite button. showFeed records whether inviting is allowed and then opens the dialog with the
 * feed and subscribers. loadUsers turns subscriber UIDs into list entries by matching them to
 * known server contacts. show relabels or hides the negative button, and onClick opens a
 * FeedExporter for the same feed and request when that button is pressed.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog listing the active members of a feed
 */
public class FeedUsersDialog extends UsersDialog {

    private static final String logTag = "FeedUsersDialog";

    /**
     * Set by showFeed before the dialog opens; show and onClick both read it, so the invite
     * button's label and its action stay consistent.
     */
    private boolean canInvite;

    public FeedUsersDialog(MapView mapView, Context context) {
        super(mapView, context);
    }

    @Override
    protected List<MemberItem> loadUsers() {
        // Stays null when there is no pending request or it has no subscribers.
        List<MemberItem> listOfItems = null;

        // Only list members when the pending request has subscribers
        if (this.pendingRequest != null && this.pendingRequest.hasSubscribers()) {
            List<ServerContact> contactList = ServerContactManager
                                                             .getInstance()
                                                             .getContactsForInterface(commsManager);
            List<String> subscriberList = this.pendingRequest.getClientUids();
            // Seeding every subscriber with null makes containsKey act as the subscriber filter,
            // and null marks a subscriber that is not yet matched.
            Map<String, ServerContact> latestContacts = new HashMap<>(subscriberList.size());
            // Add an empty entry for each subscriber
            for (String clientUid : subscriberList) {
                latestContacts.put(clientUid, null);
            }

            // Filter contacts for subscribers only
            for (ServerContact contact : contactList) {
                String uid = contact.b();
                if (latestContacts.containsKey(uid)) {
                    // Check if recent
                    ServerContact latest = latestContacts.get(uid);
                    // Among several contacts with the same b() key, the one with the larger d() is
                    // kept.
                    if (latest == null || contact.d() > latest.d())
                        latestContacts.put(uid, contact);
                }
            }
            listOfItems = new ArrayList<>();
            // HashMap iteration order is unspecified, so the list order does not follow the
            // subscriber list.
            for (ServerContact contact : latestContacts.values()) {
                // Subscriber without a known contact
                if (contact == null)
                    continue;
                MemberItem member;
                MissionRole role = this.pendingRequest.getRole(
                    contact.b());
                // Without a role from the request, a member defaults to SUBSCRIBER, or to OWNER
                // when b() equals the feed's creatorUid.
                if (role == null) {
                    role = MissionRole.SUBSCRIBER;
                    if (contact.b().equals(this.feed.creatorUid)) {
                        role = MissionRole.OWNER;
                    }
                }
                member = new SubscriptionContact(mapView, contact, role);
                listOfItems.add(member);
            }
        }
        return listOfItems;
    }

    @Override
    public void show(Feed feed) {
        super.show(feed);
        // super.show may leave dialog null, and then there is no button to adjust.
        if (this.dialog == null)
            return;

        Button neutralButton = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (this.canInvite) {
            neutralButton.setText(this.appContext
                                                                              .getString(
                                                                                             R.string.invite_others));
        } else {
            neutralButton.setVisibility(View.GONE);
        }
    }

    public void showFeed(Feed feed, MissionSubscribers subscribers, boolean canInvite) {
        this.canInvite = canInvite;
        showWithRequest(feed, subscribers);
    }

    @Override
    public void onClick(DialogInterface parent, int which) {
        if (this.canInvite && which == DialogInterface.BUTTON_NEGATIVE) {
            // Show users dialog to choose who to include
            new FeedExporter(this.mapView, this.appContext)
                .showWithRequest(this.feed, this.pendingRequest);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(
            this.appContext.getString(R.string.mission_active_members,
                                                            this.feed.name));

        // The role column is shown only for feeds that support AppVersion.STABLE.
        this.adapter.setShowRole(this.feed.supports(AppVersion.STABLE));
    }
}
