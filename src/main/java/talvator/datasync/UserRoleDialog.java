/*
 * Lets the user pick a mission role for a contact from a radio group, and separately shows a
 * notice when the user's own role in a feed has changed. The role field starts from the
 * constructor, follows every radio change, and is handed to the listener when OK is pressed.
 * setFeed, setListener and setTitle should be called before show, because show reads the feed and
 * title when it builds the view; setTitle after show also updates the open dialog.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;

public class UserRoleDialog implements RadioGroup.OnCheckedChangeListener {

    private final String userName;
    private MissionRole role;
    private TextView roleDescView;
    private String title;
    private AlertDialog dialog;
    private Feed feed;
    private RoleListener listener;

    public UserRoleDialog(String userName, MissionRole role) {
        this.userName = userName;
        this.role = role;
    }

    public UserRoleDialog(SubscriptionContact user) {
        this(user.getDisplayName(), user.getRole());
    }

    /**
     * READ_ONLY and any role not listed map to the read-only button.
     */
    private int getRoleStringId() {
        switch (role) {
            case SUBSCRIBER:
                return R.id.role_subscriber;
            case OWNER:
                return R.id.role_owner;
            case READ_ONLY:
            default:
                return R.id.role_readonly;
        }
    }

    private MissionRole roleFromStringId(int stringId) {
        // Any id other than subscriber or owner maps back to READ_ONLY.
        if (stringId == R.id.role_subscriber)
            return MissionRole.SUBSCRIBER;
        else if (stringId == R.id.role_owner)
            return MissionRole.OWNER;
        else
            return MissionRole.READ_ONLY;
    }

    /**
     * Show a dialog that informs the user that their role in a feed has changed
     *
     * @param feed The feed
     * @param newRole The new role
     */
    public static void showRoleChangedDialog(final Feed feed,
            final MissionRole newRole) {
        // The dialog is built and shown on the main thread.
        DataSyncUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View view = DataSyncUtils.inflateView(
                        R.layout.mission_invite_dialog);
                // Reuses the invite dialog layout with the invite-blocking control hidden.
                view.findViewById(R.id.block_invites).setVisibility(
                        View.GONE);
                ((TextView) view.findViewById(R.id.invite_msg))
                        .setText(
                                DataSyncUtils.getLocalizedString(
                                        R.string.role_changed_msg,
                                        feed.getName(), newRole.getDisplayName()));
                ((TextView) view.findViewById(R.id.role_desc))
                        .setText(newRole.getDescription(
                                DataSyncUtils.getLocalizedString(R.string.you)));

                DialogBuilder builder = new DialogBuilder();
                builder.setIcon(R.drawable.ic_permissions);
                builder.setTitleFormat(R.string.role_changed,
                        feed.getName());
                builder.setView(view);
                builder.setPositiveButtonRes(R.string.ok);
                builder.show();
            }
        });
    }

    public void setListener(RoleListener listener) {
        this.listener = listener;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public void setTitle(String title) {
        this.title = title;
        // Once shown, the live dialog's title is updated as well.
        if (dialog != null)
            dialog.setTitle(title);
    }

    public void show() {
        View view = DataSyncUtils.inflateView(
                R.layout.edit_user_role);
        roleDescView = (TextView) view.findViewById(R.id.role_desc);
        roleDescView.setText(role.getDescription(userName));

        RadioGroup roleGroup = (RadioGroup) view
                .findViewById(R.id.role_group);
        // The initial check happens before the listener is attached, so it does not trigger
        // onCheckedChanged.
        roleGroup.check(getRoleStringId());
        roleGroup.setOnCheckedChangeListener(this);

        // Disable unavailable role options
        MissionRole userRole = feed != null && !feed.restricted ? feed.role
                : MissionRole.READ_ONLY;
        // Last role, in MissionRole's order, that the contact may be given; with no feed only
        // OWNER passes this bound (and only READ_ONLY the one above).
        MissionRole contactRole = feed != null ? feed.getMaxRole()
                : MissionRole.OWNER;
        RadioButton btn = (RadioButton) view
                .findViewById(R.id.role_readonly);
        // Each option is enabled only when the user's role does not come after it in MissionRole's
        // declaration order; subscriber and owner additionally must not come after contactRole. A
        // restricted feed or no feed makes the user's role READ_ONLY.
        btn.setEnabled(userRole.compareTo(MissionRole.READ_ONLY) <= 0);
        btn = (RadioButton) view.findViewById(R.id.role_subscriber);
        btn.setEnabled(userRole.compareTo(MissionRole.SUBSCRIBER) <= 0
                && contactRole.compareTo(MissionRole.SUBSCRIBER) >= 0);
        btn = (RadioButton) view.findViewById(R.id.role_owner);
        btn.setEnabled(userRole.compareTo(MissionRole.OWNER) <= 0
                && contactRole.compareTo(MissionRole.OWNER) >= 0);

        DialogBuilder builder = new DialogBuilder();
        builder.setIcon(R.drawable.ic_permissions);
        // An explicit title wins; otherwise the title is formatted with the contact's name.
        if (!FileSystemUtils.isEmpty(title))
            builder.setTitle(title);
        else
            builder.setTitleFormat(R.string.edit_user_role_title,
                    userName);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int w) {
                        // Passes the role as last checked. The field already changes on each
                        // check, so it also keeps the last checked value after Cancel.
                        if (listener != null)
                            listener.onRoleSelected(role);
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        // The dialog is kept so that setTitle can update it later.
        dialog = builder.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The description text follows the newly checked role.
        role = roleFromStringId(checkedId);
        if (roleDescView != null)
            roleDescView.setText(role.getDescription(userName));
    }

    /**
     * Object containing methods to implement for performing actions after the
     * role has been changed
     */
    public interface RoleListener {

        /**
         * Called when the user presses the okay button after the role has
         * already been selected
         *
         * @param role The selected role
         */
        void onRoleSelected(MissionRole role);
    }
}
