/*
 * Shows a dialog that lists the subscribers of one mission feed, filters them with a search field
 * and sorts them by a chosen option; subclasses can make rows selectable or show and edit roles.
 * show() checks the feed, stores it and its endpoint, builds the title and list views with
 * initViews(), opens the dialog and then calls registerListeners(); dismissing the dialog calls
 * unregisterListeners(). The nested UserAdapter keeps the full list from loadUsers(), a filtered
 * and sorted copy for display, and the selected users keyed by contact uid. Role changes pass
 * through applyRole() and updateRole(), which enqueue a role request and update the contact in
 * place.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import atak.core.anw;
import atak.core.ta;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hierarchy.SortSpinner;
import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.aj;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.get.GetFeedSubsRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedRoleRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedSubscriptionRequest;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base dialog for selecting a group of mission users
 */
public abstract class UsersDialog
        implements ta, DialogInterface.OnDismissListener,
        DialogInterface.OnClickListener,
        ServerContactManager.ContactListener, aj.a, FeedSubscriptionApi {

    private static final String TAG = "TAKUsersDialog";

    protected final MapView mapView;
    protected final Context appContext, viewContext;
    /**
     * Set in show() from the feed's endpoint; show() stops early when it is null, so the views and
     * listeners only exist for a feed that has one.
     */
    protected com.galdetix.comms.p commsManager;
    /**
     * Set by show(); canEditRoles(), applyRole() and updateRole() read it, so they need show() to
     * have run first.
     */
    protected Feed feed;
    /**
     * Subscribers from a subscription request, set by showWithRequest() or by getSubscriptions()
     * for this feed. While it is null, registerListeners() asks the sync manager for the
     * subscriptions.
     */
    protected MissionSubscribers pendingRequest;

    protected AlertDialog dialog;
    protected String title;
    protected View titleView, listLayout;
    protected TextView titleText;
    protected EditText searchField;
    protected ProgressBar loader;
    protected UserAdapter adapter;
    /**
     * The Runnable returns at once unless the dialog exists, is showing and has an adapter. It
     * then rebuilds the adapter's lists and pauses 500 ms. The same refresher is called after
     * search, sort, map, subscription and contact changes, and is called with false when listeners
     * are removed.
     */
    protected final anw refresher = new anw(
            "TAKUsersDialog-Refresh", new Runnable() {
                @Override
                public void run() {
                    if (dialog == null || !dialog.isShowing() || adapter == null)
                        return;

                    // Refresh the list on a background thread
                    try {
                        adapter.refreshList();
                        // An exception from refreshList() or from the pause is only logged, so the
                        // run always ends normally.
                        Thread.sleep(500);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception on refresh thread", e);
                    }
                }
            });

    /**
     * viewContext comes from the map view and is used to build views; appContext resolves strings
     * and URIs in SortOption.
     */
    public UsersDialog(MapView mapView, Context appContext) {
        this.mapView = mapView;
        this.viewContext = mapView.getContext();
        this.appContext = appContext;
    }

    /**
     * Must run before registerListeners(): it creates titleText, loader, searchField and adapter,
     * which the refresh Runnable and the callbacks test for null. The loader stays visible until
     * the first refreshList() swaps in its result on the main thread.
     */
    protected void initViews() {

        // Set feed title header
        titleView = DataSyncUtils.inflateView(R.layout.user_dialog_title);
        titleText = titleView.findViewById(R.id.users_title);
        if (title != null)
            titleText.setText(title);

        // Sort options
        List<SortOption> sortOptions = new ArrayList<>(3);
        // Status is added first, so setSelection(0) makes it the default sort; refreshList() casts
        // the selected spinner item to SortOption to get its comparator.
        sortOptions.add(new SortOption(R.string.sort_status,
                R.drawable.ic_sort_status, MemberItem.STATUS_COMPARATOR));
        sortOptions.add(
                new SortOption(R.string.sort_alphabetical, R.drawable.ic_sort_alpha,
                        MemberItem.ALPHA_COMPARATOR));
        sortOptions.add(new SortOption(R.string.sort_time, R.drawable.ic_sort_time,
                MemberItem.TIME_COMPARATOR));

        // Set list of sort options
        SortSpinner sortSpinner = titleView.findViewById(
                R.id.users_sort);
        SortSpinner.a sortAdapter = new SortSpinner.a(
                viewContext);
        sortAdapter.a(sortOptions);
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setSelection(0);

        // Construct list layout
        listLayout = DataSyncUtils.inflateView(R.layout.user_select_list);
        loader = listLayout.findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);
        ListView userListView = listLayout.findViewById(R.id.users_list);
        // The adapter makes itself the list's adapter and click listener and the spinner's
        // selection listener, so sort changes and row clicks reach it.
        adapter = new UserAdapter(userListView, sortSpinner);

        searchField = listLayout.findViewById(R.id.users_search_list);
        // Each edit of the search text calls the refresher; refreshList() then reads the field
        // again, so the filter never keeps a stale copy of the text.
        searchField.addTextChangedListener(new com.galdetix.android.util.e() {
            @Override
            public void afterTextChanged(Editable s) {
                refresher.a();
            }
        });
    }

    /**
     * Safe to call before show(): the title is kept and applied when initViews() creates
     * titleText, or applied at once when that view already exists.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleText != null)
            titleText.setText(title);
    }

    /**
     * Needs initViews() and the feed from show(). The dialog joins the sync manager's listeners
     * only when no subscribers were passed in, and getSubscriptions() later stores the answer to
     * that request.
     */
    protected void registerListeners() {
        DataSyncUtils.getTicker().a(this);
        mapView.getMapEventDispatcher().c("item_added", this);
        mapView.getMapEventDispatcher().c("item_refresh", this);
        mapView.getMapEventDispatcher().c("item_removed", this);

        // Watch for server contact changes
        ServerContactManager.getInstance().addListener(this);

        // No pending request -- make a new one
        if (pendingRequest == null) {
            DataSyncUtils.getSyncManager().addListener(this);
            DataSyncUtils.getSyncManager().requestSubscriptions(feed, true);
        }

        // Always refresh the lists
        refresher.a();
    }

    /**
     * Mirrors registerListeners(); the sync manager listener is removed even when it was never
     * added.
     */
    protected void unregisterListeners() {
        DataSyncUtils.getSyncManager().removeListener(this);
        mapView.getMapEventDispatcher().d("item_added", this);
        mapView.getMapEventDispatcher().d("item_refresh", this);
        mapView.getMapEventDispatcher().d("item_removed", this);
        ServerContactManager.getInstance().removeListener(this);
        DataSyncUtils.getTicker().b(this);

        // Stop refreshing
        refresher.a(false);
    }

    // Load the list of users/members for the feed
    protected abstract List<MemberItem> loadUsers();

    /**
     * Only redraws the rows already shown; it does not reload, refilter or resort users.
     */
    public void a(CoordinatedTime oldTime, CoordinatedTime newTime) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Results of subscription updates are not used by this dialog.
     */
    @Override
    public void putSubscription(Feed feed,
            PutFeedSubscriptionRequest request) {
        // Ignore
    }

    /**
     * Results are kept only for the feed this dialog shows, compared by uid, so a different Feed
     * object with the same uid still matches. Before show() sets feed, every result is dropped.
     */
    @Override
    public void getSubscriptions(Feed feed,
            GetFeedSubsRequest request, MissionSubscribers subscribers) {

        // Save this request to update the selected user list
        if (this.feed != null && this.feed.uid.equals(feed.uid)) {
            this.pendingRequest = subscribers;
            refresher.a();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        unregisterListeners();
    }

    /**
     * Only events whose b() object carries the role-type meta value call the refresher; every
     * other map event is ignored.
     */
    @Override
    public void onMapEvent(ai event) {
        if (event.b().hasMetaValue(
                "atakRoleType"))
            refresher.a();
    }

    /**
     * Any contact update, for whatever feed uuid, marks the user list stale so the next
     * refreshList() reloads it with loadUsers().
     */
    @Override
    public void onContactsUpdated(String feedUUID,
            List<ServerContact> contacts) {
        if (adapter != null)
            adapter.requestRefresh();
    }

    @Override
    public void onRequestComplete(Request request, String command,
            String protocol) {
    }

    /**
     * Returns without effect when the dialog is already showing or checkFeedState() rejects the
     * feed. When the feed has no endpoint it also returns, but feed and commsManager have already
     * been overwritten.
     */
    public void show(Feed feed) {
        // Don't show the dialog more than once
        boolean showing = dialog != null && dialog.isShowing();
        if (showing || !DataSyncUtils.checkFeedState(feed, false,
                false))
            return;

        this.feed = feed;
        this.commsManager = DataSyncUtils.getFeedEndpoint(feed);
        if (this.commsManager == null)
            return;

        // Initialize views and show dialog
        initViews();
        DialogBuilder b = new DialogBuilder();
        if (titleView != null)
            b.setCustomTitle(titleView);
        if (listLayout != null)
            b.setView(listLayout);
        b.setPositiveButton(R.string.ok, this);
        b.setNegativeButton(R.string.cancel, this);
        // The dismiss listener is set on the shown dialog, so dismissing it always runs
        // unregisterListeners() to undo registerListeners() below.
        dialog = b.show();
        dialog.setOnDismissListener(this);
        registerListeners();
    }

    /**
     * Handing in subscribers makes registerListeners() skip its own request. pendingRequest stays
     * set even when show() returns early.
     */
    public void showWithRequest(Feed feed,
            MissionSubscribers request) {
        this.pendingRequest = request;
        show(feed);
    }

    /**
     * Adapter for the list of feed users
     */
    protected class UserAdapter extends BaseAdapter
            implements AdapterView.OnItemClickListener,
            AdapterView.OnItemSelectedListener, View.OnClickListener {

        // Master list of all users
        private final List<MemberItem> userItems;

        // Filtered list of users to display
        private final List<MemberItem> visibleItems;

        // List of selected users
        private final Map<String, MemberItem> selectedUsers;

        // Sort spinner
        private final SortSpinner sortSpinner;

        // Search text (used to highlight)
        private String searchText;

        // Option to force re-populating the user list
        private boolean refreshPending;

        // Users are clickable and can be selected
        private boolean selectable;

        // Option to show the role for this user
        private boolean showRole;

        /**
         * listView must not be null; sortSpinner may be, and then refreshList() leaves the
         * filtered list in load order.
         */
        protected UserAdapter(ListView listView, SortSpinner sortSpinner) {
            this.userItems = new ArrayList<>();
            this.visibleItems = new ArrayList<>();
            this.selectedUsers = new HashMap<>();

            this.sortSpinner = sortSpinner;
            if (sortSpinner != null)
                sortSpinner.setOnItemSelectedListener(this);

            listView.setOnItemClickListener(this);
            listView.setAdapter(this);
        }

        /**
         * Request that the user list be reloaded
         */
        protected void requestRefresh() {
            // refreshList() reads and clears this flag and then empties userItems, which forces
            // loadUsers() to run again.
            this.refreshPending = true;
            refresher.a();
        }

        @Override
        public MemberItem getItem(int position) {
            return this.visibleItems.get(position);
        }

        /**
         * Get the list of selected users
         * 
         * @return List of user items
         */
        protected List<MemberItem> getSelectedUsers() {
            // A new list each call, so changing it does not change the selection; its order
            // follows the HashMap and is not defined.
            return new ArrayList<>(
                    this.selectedUsers.values());
        }

        /**
         * Runs inside the refresher's Runnable. Filtering and sorting build a new list off the
         * displayed one; only the swap into visibleItems and notifyDataSetChanged() run on the
         * main thread.
         */
        protected void refreshList() {
            if (this.refreshPending) {
                this.userItems.clear();
                this.refreshPending = false;
            }

            // Update the list of base users
            if (this.userItems.isEmpty()) {
                // userItems is empty on the first call or after requestRefresh(). If loadUsers()
                // returns null the method stops, leaving the loader, shown rows and old items as
                // they were.
                List<MemberItem> loaded = loadUsers();
                if (loaded == null)
                    return;
                this.userItems.addAll(loaded);
            }

            // Get search filter text
            this.searchText = searchField != null
                    ? searchField.getText().toString()
                            .toLowerCase(LocaleUtil.getCurrent())
                    : null;

            // Filter users by search text
            final List<MemberItem> result;
            // Matching is a substring test on the display name, both sides lowercased with the
            // current locale: the text "al" keeps "Alpha" and "Sal" but drops "Bravo". Empty text
            // keeps every user.
            if (!FileSystemUtils.isEmpty(this.searchText)) {
                result = new ArrayList<>();
                for (MemberItem it : userItems) {
                    String callsign = it.getDisplayName().toLowerCase(
                            LocaleUtil.getCurrent());
                    if (callsign.contains(this.searchText))
                        result.add(it);
                }
            } else
                result = new ArrayList<>(this.userItems);

            // Sort user list
            if (this.sortSpinner != null)
                Collections.sort(result,
                        ((SortOption) this.sortSpinner.getSelectedItem())
                                .comparator);

            // The result list is built before this posts and is not changed later, so the main
            // thread can copy it without a lock.
            DataSyncUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (loader != null)
                        loader.setVisibility(View.GONE);
                    visibleItems.clear();
                    visibleItems.addAll(result);
                    notifyDataSetChanged();
                }
            });
        }

        protected void setSelectable(boolean selectable) {
            this.selectable = selectable;
            notifyDataSetChanged();
        }

        protected void setShowRole(boolean showRole) {
            this.showRole = showRole;
            notifyDataSetChanged();
        }

        /** A read-only list shows no roles, so none can be edited */
        protected void setReadOnly(boolean readOnly) {
            // setReadOnly(true) sets showRole to false, which in getView() also hides the edit and
            // delete buttons.
            setShowRole(!readOnly);
        }

        @Override
        public int getCount() {
            return this.visibleItems.size();
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A row is reused only when its tag is a ViewHolder; otherwise a new row is inflated and
         * its edit and delete buttons are wired to this adapter, whose onClick() tells them apart
         * by view id.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = view != null ? (ViewHolder) view.getTag()
                    : null;
            if (holder == null) {
                holder = new ViewHolder();
                view = DataSyncUtils.inflateViewInGroup(R.layout.user_select_list_item,
                        viewGroup);
                holder.icon = view.findViewById(R.id.user_icon);
                holder.status = view.findViewById(R.id.user_status);
                holder.callsign = view.findViewById(R.id.user_callsign);
                holder.description = view.findViewById(R.id.user_description);
                holder.role = view.findViewById(R.id.user_role);
                holder.editButton = view.findViewById(R.id.edit_role);
                holder.editButton.setOnClickListener(this);
                holder.deleteButton = view.findViewById(R.id.delete_user);
                holder.deleteButton.setOnClickListener(this);
                holder.checkBox = view.findViewById(R.id.user_checkbox);
                view.setTag(holder);
            }

            // Set before the null check, so the checkbox follows selectable even for a row with no
            // user.
            holder.checkBox.setVisibility(
                    this.selectable ? View.VISIBLE : View.GONE);

            // Get data for this user
            MemberItem user = getItem(i);
            if (user == null)
                return view;

            // Set callsign and status
            String callsign = user.getDisplayName();
            String searchText = this.searchText;
            holder.callsign.setText(callsign);
            holder.callsign.setText(
                    DataSyncUtils.highlightMatches(callsign, searchText));

            // Set description
            holder.description.setText(user.getDescription());

            // Set marker icon
            am marker = user.getMapItem();
            if (marker != null)
                com.galdetix.android.util.b.a(viewContext, holder.icon, marker);
            else {
                // Fall back to the default user icon
                holder.icon.setImageResource(R.drawable.ic_user);
                holder.icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }

            // Set contact status color
            int statusColor = 0xff666666; // Gray
            switch (user.getContactState()) {
                case ACTIVE:
                    statusColor = 0xff00ff00; // Green
                    break;
                case IDLE:
                    statusColor = 0xff999966;
                    break;
                case STALE:
                    statusColor = 0xff993333;
                    break;
            }
            holder.status.setColorFilter(statusColor, PorterDuff.Mode.MULTIPLY);

            // Check the box if this user is selected
            holder.checkBox.setChecked(
                    this.selectedUsers.containsKey(user.getContactUid()));

            // Set role
            CharSequence role = user.getRoleName();
            if (showRole && role != null && role.length() > 0) {
                holder.role.setText(role);
                holder.role.setVisibility(View.VISIBLE);
            } else
                holder.role.setVisibility(View.GONE);

            // Check if contact is editable
            if (showRole && user instanceof SubscriptionContact) {
                final SubscriptionContact contact = (SubscriptionContact) user;
                holder.editButton.setVisibility(!user.isReadOnly()
                        && canEditRoles() ? View.VISIBLE : View.GONE);
                holder.editButton.setTag(contact);
                holder.deleteButton.setVisibility(
                        holder.editButton.getVisibility());
                holder.deleteButton.setTag(contact);
            } else {
                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void onClick(View v) {
            // Removal is confirmed first; on yes, applyRole() sets REMOVED and the list is rebuilt
            // so the change shows.
            if (v.getId() == R.id.delete_user) {
                // Delete a user from the feed
                final SubscriptionContact contact = (SubscriptionContact) v
                        .getTag();
                if (contact != null) {
                    DialogBuilder b = new DialogBuilder();
                    b.setTitle("Remove a user from the feed?");
                    b.setMessage("If the feed is not password protected, the "
                            + "user will be able to rejoin after being removed."
                            + "  Are you sure?");
                    b.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    applyRole(contact, MissionRole.REMOVED);
                                    refreshList();
                                }
                            });
                    b.setNegativeButton(R.string.cancel, null);
                    b.show();
                }
            } else if (v.getId() == R.id.edit_role) {
                final SubscriptionContact contact = (SubscriptionContact) v
                        .getTag();
                if (contact == null)
                    return;

                // The warning shows only when the feed supports the stable version and the contact
                // reports a version below both constants; a null version or one that meets either
                // constant opens the role prompt directly.
                ProductVersion2 version = ((MemberItem) contact)
                        .getVersion();
                if (feed.supports(
                        AppVersion.STABLE)
                        && version != null
                        && !version.isAtLeast(
                                ProductVersion2.ATAK_VERSION)
                        && !version.isAtLeast(
                                ProductVersion2.WINTAK_VERSION)) {
                    DialogBuilder b = new DialogBuilder();
                    b.setTitle(R.string.warning);
                    b.setIcon(R.drawable.ic_warning);
                    b.setMessageFormat(
                            R.string.role_legacy_warning,
                            ((MemberItem) contact).getDisplayName());
                    b.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    promptRoleChange(contact);
                                }
                            });
                    b.setNegativeButton(R.string.cancel, null);
                    b.show();
                } else
                    promptRoleChange(contact);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i,
                long l) {
            // Clicks do nothing unless the adapter is selectable. Each click toggles the uid in
            // the map: a first click selects the user, a second click on the same user removes it.
            MemberItem user = getItem(i);
            if (user == null || !this.selectable)
                return;

            String uid = user.getContactUid();
            if (this.selectedUsers.containsKey(uid))
                this.selectedUsers.remove(uid);
            else
                this.selectedUsers.put(uid, user);

            this.notifyDataSetChanged();
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                int i, long l) {
            // A new sort choice calls the refresher, and refreshList() then sorts with the chosen
            // comparator.
            refresher.a();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Needs feed set by show(); true only when the feed supports the stable version and
     * hasPermission(8) holds.
     */
    protected boolean canEditRoles() {
        return feed.supports(AppVersion.STABLE) && feed.hasPermission(8);
    }

    /**
     * The chosen role goes through applyRole(), so the canEdit check applies here as well.
     */
    private void promptRoleChange(final SubscriptionContact contact) {
        UserRoleDialog dialog = new UserRoleDialog(contact);
        dialog.setFeed(this.feed);
        dialog.setListener(new UserRoleDialog.RoleListener() {
            @Override
            public void onRoleSelected(MissionRole role) {
                applyRole(contact, role);
            }
        });
        dialog.show();
    }

    /**
     * Apply role change to a single subscription user
     * 
     * @param contact Subscription contact
     * @param role New role
     */
    protected void applyRole(SubscriptionContact contact, MissionRole role) {
        // If the feed cannot be edited the change is dropped silently, with no request and no
        // local update.
        if (!DataSyncUtils.canEdit(this.feed,
                false))
            return;

        updateRole(contact, role);
    }

    /**
     * Set user role by publishing a Mission API request
     * 
     * @param contact Contact
     * @param role New role
     */
    protected void updateRole(SubscriptionContact contact, MissionRole role) {
        // The contact's role is set right after the request is queued, so the row shows the new
        // role at once; notifyDataSetChanged() redraws without reloading users.
        DataSyncUtils.getSyncManager().enqueue(
                new PutFeedRoleRequest(
                        this.feed, ((MemberItem) contact).getContactUid(), role));
        contact.setRole(role);
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }

    /**
     * Sort option used to configure the user list sort order
     */
    private class SortOption extends com.galdetix.android.hierarchy.d.b {

        private final Comparator<MemberItem> comparator;
        private final String label, description;

        /**
         * The label is resolved once from appContext; descId is a drawable id turned into a
         * resource URI string, and c() returns that string.
         */
        SortOption(int labelId, int descId,
                Comparator<MemberItem> comparator) {
            this.comparator = comparator;
            this.label = appContext.getString(labelId);
            this.description = DataSyncUtils.buildResourceUri(appContext,
                    descId);
        }

        public String b() {
            return this.label;
        }

        public String c() {
            return this.description;
        }
    }

    /**
     * Row views kept in the row's tag so getView() can reuse a row without looking its views up
     * again.
     */
    private static class ViewHolder {
        ImageView icon, status;
        TextView callsign, description, role;
        ImageButton editButton, deleteButton;
        CheckBox checkBox;
    }
}
