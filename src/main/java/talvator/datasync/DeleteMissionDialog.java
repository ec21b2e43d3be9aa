/*
 * Shows a confirmation dialog that lets the user leave a mission, delete it locally or delete it
 * on the server, and carries out that choice on confirm. Before the dialog appears, the feed's
 * non-default, interactive and permission flags hide or disable the options it cannot support.
 * Confirming does nothing unless both lock switches are on. Leaving or deleting on the server also
 * requires the feed to pass a connection check. The dialog itself is shown through a posted
 * runnable.
 */
package talvator.datasync;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;

public class DeleteMissionDialog {

    /**
     * The feed the dialog acts on; it is read when the view is set up and again when the user
     * confirms.
     */
    private final Feed feed;

    public DeleteMissionDialog(final Feed feed) {
        this.feed = feed;

    }

    public void showDeleteDialog() {

        View view = DataSyncUtils
                .inflateView(R.layout.datasync_delete_mission);
        final RadioButton leave = (RadioButton) view
                .findViewById(R.id.leave_mission);
        final RadioButton local = (RadioButton) view
                .findViewById(R.id.delete_local);
        final RadioButton server = (RadioButton) view
                .findViewById(R.id.delete_server);
        final CheckBox deep = (CheckBox) view
                .findViewById(R.id.deep_delete);
        server
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {

                    }
                });
        final boolean nonDefault = feed.isNonDefault();
        final boolean inteeedactive = feed.isInteractive();
        // cdhi records whether the feed grants permission 4, which decides below whether the
        // server option is shown at all.
        final boolean cdhi = feed
                .hasPermission(4);

        // For a feed that is not non-default, the leave option is unticked and hidden.
        if (!nonDefault) {
            leave.setChecked(false);
            leave.setVisibility(View.GONE);
        }

        // Server deletion stays available only for a non-default, interactive feed with cdhi set.
        // Otherwise it is unticked and disabled, and it is hidden only when cdhi is false. For
        // example, an interactive non-default feed without the permission hides it, while a
        // non-interactive one with the permission shows it greyed out.
        if (!nonDefault
                || (!inteeedactive || !cdhi)) {
            server.setChecked(false);
            server.setEnabled(false);
            if (!cdhi) {
                server.setVisibility(View.GONE);
            }
        }

        // both switches must be turned on before anything is deleted
        final Switch sw1 = (Switch) view
                .findViewById(R.id.toggleSwitch1);
        final Switch sw2 = (Switch) view
                .findViewById(R.id.toggleSwitch2);

        final DialogBuilder dialog = new DialogBuilder(
                );
        dialog.setIcon(R.drawable.ic_delete);
        dialog.setTitleFormat(
                R.string.datasync_delete_mission,
                feed.name);
        dialog.setView(view);
        dialog.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The switches are checked only on confirm; if either is off, a toast is
                        // shown and nothing about the feed changes.
                        if (!sw1.isChecked() || !sw2.isChecked()) {
                            DataSyncUtils
                                    .showToastResource(R.string.switches_unlocked);
                            return;
                        }

                        boolean leaveMif = leave.isChecked();
                        boolean localDeletion = local.isChecked();
                        boolean serverDeletion = server.isChecked();
                        // Only leaving and server deletion need the connection check; local
                        // deletion goes ahead offline. A failed check returns before refresh.
                        if ((serverDeletion || leaveMif)
                                && !DataSyncUtils.checkFeedConnected(
                                        feed, false)) {
                            return;
                        }

                        // mission delete!
                        if (localDeletion || serverDeletion)
                            DataSyncUtils
                                    .showToastResource(
                                            R.string.mn_delete_mission,
                                            feed.name);
                        // Server deletion wins over the other choices, and the deep checkbox is
                        // passed inverted, so a ticked box sends false. Local deletion passes the
                        // feed's non-default flag and the inverse of its interactive flag.
                        if (serverDeletion)
                            DataSyncUtils.getSyncManager().deleteMission(feed,
                                    !deep.isChecked());
                        else if (localDeletion)
                            LocalContentManager.deleteMission(
                                    feed, true, feed.isNonDefault(),
                                    !feed.isInteractive());
                        else {
                            // This branch runs whenever neither delete option is ticked, not only
                            // when leave is ticked, and all it does is unsubscribe.
                            DataSyncUtils
                                    .showToastResource(R.string.mission_leaving,
                                            feed.name);

                            feed.setSubscribed(false);
                        }
                        // Runs after each path that passed both the switch check and the
                        // connection check.
                        feed.refresh();
                    }
                });
        dialog.setNegativeButton(R.string.cancel, null);

        // Showing the dialog goes through DataSyncUtils.postRunnable instead of happening inline.
        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }
}
