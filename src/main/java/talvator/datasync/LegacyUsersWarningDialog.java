/*
 * Shows a Yes/No warning dialog that lists only the users handed to showUsers, each row showing
 * the user's platform and version read from map-item metadata. showUsers wraps the given members,
 * then show builds the dialog through the parent class, which calls loadUsers to fill the list.
 * The button labels are swapped to yes/no after the dialog exists, and the button press is
 * forwarded to the listener as a boolean.
 */
package talvator.datasync;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A warning dialog that shows any users running a legacy version of ATAK
 */
public class LegacyUsersWarningDialog extends UsersDialog {

    public interface Listener {
        /**
         * Invoked when user click yes or no
         * @param yes True if yes, otherwise false
         */
        void onChoice(boolean yes);
    }

    private LegacyUsersWarningDialog.Listener listener;

    /**
     * Each showUsers call adds to this list without clearing it, so calling it again keeps the
     * earlier users as well.
     */
    private final List<UserItem> items = new ArrayList<>();

    public LegacyUsersWarningDialog(MapView mapView,
                                    Context context) {
        super(mapView, context);
    }

    @Override
    protected List<MemberItem> loadUsers() {
        // Only the users passed to showUsers are listed
        return new ArrayList<MemberItem>(items);
    }

    @Override
    public void show(Feed feed) {
        super.show(feed);
        // The parent may not have built a dialog, in which case there are no buttons to relabel.
        if (dialog == null)
            return;
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setText(appContext.getString(R.string.no));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setText(appContext.getString(R.string.yes));
    }

    /**
     * Must be set before a button is pressed, because onClick calls the listener directly.
     */
    public void setListener(LegacyUsersWarningDialog.Listener l) {
        listener = l;
    }

    /**
     * Show the legacy users dialog
     * @param feed Feed
     * @param users List of legacy users
     */
    public void showUsers(Feed feed, List<MemberItem> users) {
        for (MemberItem m : users)
            items.add(new UserItem(mapView, m));
        // Items must be added before show, because show pulls them back through loadUsers.
        show(feed);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button id is ignored, so only yes or no reaches the listener.
        if (which == DialogInterface.BUTTON_POSITIVE)
            listener.onChoice(true);
        else if (which == DialogInterface.BUTTON_NEGATIVE)
            listener.onChoice(false);
    }

    @Override
    protected void initViews() {
        titleView = DataSyncUtils.inflateView(R.layout.user_dialog_title);
        ((ImageView) titleView.findViewById(R.id.users_icon))
                .setImageResource(R.drawable.ic_warning);
        titleText = titleView.findViewById(R.id.users_title);
        titleText.setText(R.string.warning);
        // The sort control is hidden because this list is fixed to the given users.
        titleView.findViewById(R.id.users_sort).setVisibility(View.GONE);
        listLayout = DataSyncUtils.inflateView(
                R.layout.legacy_users_warning_dialog);
        ListView listView = listLayout.findViewById(R.id.users_list);
        adapter = new UserAdapter(listView, null);
    }

    /**
     * Users list item that only shows platform and version
     */
    private class UserItem extends MemberItem {

        /**
         * Built from the parent's server contact, so the row refers to the same contact as the
         * original item.
         */
        UserItem(MapView mapView, MemberItem parent) {
            super(mapView, parent.getServerContact());
        }

        @Override
        public String getPlatformText() {
            am marker = getMapItem();
            // Without a map item there is no metadata, so no platform text is shown.
            if (marker == null)
                return null;
            String plat = marker.getMetaString("takv_platform", null);
            String vers = marker.getMetaString("takv_version", null);
            // An empty platform shows the "unknown" string; otherwise the two values are joined
            // with a space, e.g. "Android" and "4.1" give "Android 4.1".
            return FileSystemUtils.isEmpty(plat) ? appContext
                    .getString(R.string.unknown) : (plat + " " + vers);
        }

    }
}
