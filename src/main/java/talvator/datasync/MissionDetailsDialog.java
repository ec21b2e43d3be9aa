/*
 * Shows a detail dialog for one external data item in a feed: it fills a shared content-details
 * layout with name, uid, icon, creator, URL and tool, hiding rows that do not apply. The item's
 * content handler picks the buttons. Without one, the positive button opens a ViewDataAction. With
 * one, the positive button imports the content and closes the dialog only if the handler is still
 * present when clicked.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;

public class MissionDetailsDialog {

    private final Feed feed;
    private final ExternalDataItem mission;

    public MissionDetailsDialog(Feed feed, ExternalDataItem mission) {
        this.feed = feed;
        this.mission = mission;
    }

    public void showDetails() {

        // The layout is shared with other content types, so rows that do not apply to an external
        // item are hidden.
        View v = DataSyncUtils.inflateView(R.layout.datasync_mission_content_details);
        v.findViewById(R.id.type_layout).setVisibility(View.GONE);
        v.findViewById(R.id.timestamp_layout).setVisibility(View.GONE);
        v.findViewById(R.id.hash_layout).setVisibility(View.GONE);
        v.findViewById(R.id.local_path_layout).setVisibility(View.GONE);
        v.findViewById(R.id.size_layout).setVisibility(View.GONE);
        v.findViewById(R.id.hashtags_layout).setVisibility(View.GONE);

        View mTabSeparator = v.findViewById(R.id.tab_separator);
        mTabSeparator.setVisibility(View.GONE);
        View historyTab = v.findViewById(R.id.history_tab);
        historyTab.setVisibility(View.GONE);
        View historyTabButton = v.findViewById(R.id.history_tab_button);
        historyTabButton.setVisibility(View.GONE);

        // Marked selected so the overview tab looks active, since it is the only tab left visible.
        View tab = v.findViewById(R.id.overview_tab_button);
        tab.setSelected(true);

        TextView nameView = v.findViewById(R.id.name);
        TextView uidView = v.findViewById(R.id.uid);
        TextView createdView = v.findViewById(R.id.created);
        TextView urlView = v.findViewById(R.id.url);
        TextView toolView = v.findViewById(R.id.tool);
        ImageView icon = v.findViewById(R.id.icon);

        // A non-null handler means the content can be imported, which decides the buttons below.
        com.galdetix.android.data.h dataItem = mission.getContentHandler();

        nameView.setText(mission.getName());
        uidView.setText(mission.getUid());
        Drawable drawable = mission.getIconDrawable();
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        } else {
            icon.setVisibility(View.GONE);
        }

        // The change log entry for this uid supplies the creation time and creator; if none is
        // found the created field stays empty.
        ChangeData creatorChange = feed.changeLog.k(mission.getUid());
        if (creatorChange != null) {
            final String dt = creatorChange.p();

            String creatorName = ClientNames.getDisplayName(creatorChange.getCreatorUid(), feed);

            // With a creator name the text reads "name @ time"; an empty name shows only the time.
            createdView.setText(FileSystemUtils.isEmpty(creatorName) ? dt
                    : (creatorName + " @ " + dt));
        }

        String url = mission.getUrl();
        // The URL row is shown only when a URL exists; null checks guard against layouts that lack
        // these views.
        if (!FileSystemUtils.isEmpty(url)) {
            View urlLayout = v.findViewById(R.id.url_layout);
            if (urlLayout != null) {
                urlLayout.setVisibility(View.VISIBLE);
            }
            if (urlView != null) {
                urlView.setText(url);
            }
        }

        String tool = mission.getToolName();
        if (!FileSystemUtils.isEmpty(tool)) {
            View toolLayout = v.findViewById(R.id.tool_layout);
            if (toolLayout != null) {
                toolLayout.setVisibility(View.VISIBLE);
            }
            if (toolView != null) {
                toolView.setText(tool);
            }
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(DataSyncUtils.getAppContext());
        dialog.setView(v);

        if (dataItem == null) {
            dialog.setPositiveButton(DataSyncUtils.getLocalizedString(R.string.view_data),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new ViewDataAction(feed, mission).show();
                        }
                    });
            dialog.setNegativeButton(DataSyncUtils.getLocalizedString(R.string.cancel), null);
        } else {
            // A null listener here is replaced after show, because the default handler would
            // dismiss the dialog on every click.
            dialog.setPositiveButton(DataSyncUtils.getLocalizedString(R.string.download), null);
            dialog.setNegativeButton(DataSyncUtils.getLocalizedString(R.string.cancel), null);
        }
        final AlertDialog alert = dialog.create();
        alert.show();

        // Prevent Dialog from closing if file isn't available yet
        if (dataItem != null) {
            // getButton returns a button only after show, so this must follow alert.show(); a View
            // listener on the button bypasses the automatic dismiss.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Double-check that the file is available
                    com.galdetix.android.data.h dataItem = mission.getContentHandler();
                    if (dataItem != null) {
                        dataItem.importContent();
                        alert.dismiss();
                    }
                }
            });
        }
    }
}
