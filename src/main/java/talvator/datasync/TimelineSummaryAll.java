/*
 * Builds the summary row at the head of the feed timeline, which counts joined and joinable feeds
 * and offers three actions: join a feed, add content, or open network connection settings.
 * createView sets the summary text and uses the feed list and server connection state to decide
 * which actions are visible. onClick then sends each action's row and its button to the same
 * handler.
 */
package talvator.datasync;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.app.SettingsActivity;
import com.galdetix.app.preferences.NetworkConnectionPreferenceFragment;
import com.galdetix.comms.TakServer;
import com.galdetix.comms.TakServerManager;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All Feeds summary timeline entry
 */
public class TimelineSummaryAll extends TimelineItem
        implements View.OnClickListener {

    public TimelineSummaryAll(TimelineReceiver parent) {
        super(parent);
    }

    /**
     * Each action has two ids, its row and its inner button, and both share one case, so a tap on
     * either does the same thing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.datasync_timeline_summary_all_join:
            case R.id.datasync_timeline_summary_all_joinBtn:
                // Open join Feed dialog
                receiver.joinMission();
                break;
            case R.id.datasync_timeline_summary_all_add:
            case R.id.datasync_timeline_summary_all_addBtn:
                TimelineImporter.newInstance().showAddMenu();
                break;
            case R.id.datasync_timeline_summary_all_network:
            case R.id.datasync_timeline_summary_all_networkBtn:
                // Open network connection preferences
                SettingsActivity.start(
                        NetworkConnectionPreferenceFragment.class);
                break;
        }
    }

    @Override
    public View createView(View convertView, ViewGroup parent) {
        // "joinable" also includes feeds that are already joined or joining, so its size is the
        // total shown. For example, 2 joined, 1 joining and 3 joinable-only feeds give numJoined 3
        // and a joinable size of 6.
        List<Feed> joinable = new ArrayList<>();
        int numJoined = 0;
        for (Feed feed : FeedRepository2.getInstance().getFeeds()) {
            if (feed.isJoined() || feed.isJoining()) {
                numJoined++;
                joinable.add(feed);
            } else if (feed.isJoinable())
                joinable.add(feed);
        }

        View row = DataSyncUtils.inflateViewInGroup(
                R.layout.datasync_timeline_row_summary_all, parent);
        TextView summary = row.findViewById(
                R.id.datasync_timeline_summary_all_text);
        boolean noServers;
        // With no feeds at all, the text tells "no servers" apart from "no missions" by looking at
        // the server connections.
        if (FileSystemUtils.isEmpty(joinable)) {
            // Check to see if we have any valid server connections
            noServers = DataSyncPreferences.isServerConnRequired();
            TakServer[] servers = TakServerManager.getInstance().getServers();
            if (!FileSystemUtils.isEmpty(servers)) {
                for (TakServer s : servers) {
                    if (s != null && s.isConnected()) {
                        noServers = false;
                        break;
                    }
                }
            }
            summary.setText(noServers ? R.string.datasync_no_servers
                    : R.string.datasync_no_missions);
        } else {
            // When none of the listed feeds is joined or joining, a summary holding only the count
            // is shown instead of "joined of total".
            if (numJoined < 1) {
                summary.setText(DataSyncUtils.getLocalizedString(
                        R.string.datasync_timline_no_joins_summary,
                        joinable.size()));
            } else {
                summary.setText(DataSyncUtils.getLocalizedString(
                        R.string.datasync_timline_missions_summary, numJoined,
                        joinable.size()));
            }
            // Once feeds are listed, a server must be known, so the add action stays visible and
            // the network action stays hidden.
            noServers = false;
        }

        // Join missions
        View join = row.findViewById(R.id.datasync_timeline_summary_all_join);
        join.setOnClickListener(this);
        join.setVisibility(joinable.isEmpty() ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.datasync_timeline_summary_all_joinBtn)
                .setOnClickListener(this);

        // Add missions
        View add = row.findViewById(R.id.datasync_timeline_summary_all_add);
        add.setOnClickListener(this);
        // Add and network are driven by the same flag with opposite visibility, so exactly one of
        // the two is shown.
        add.setVisibility(noServers ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.datasync_timeline_summary_all_addBtn)
                .setOnClickListener(this);

        // Add server connection
        View network = row.findViewById(
                R.id.datasync_timeline_summary_all_network);
        network.setOnClickListener(this);
        network.setVisibility(noServers ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.datasync_timeline_summary_all_networkBtn)
                .setOnClickListener(this);

        return row;
    }
}
