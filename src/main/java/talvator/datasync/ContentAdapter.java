/*
 * Builds a check-box list from a set of UIDs, keeping only contents the feed knows that are not
 * yet downloaded, each once. The constructor fills the ordered list and marks every entry
 * selected. getView ties each row's check box to its entry through the view tag. onClick adds the
 * entry to the selected set or removes it, and getSelectedItems reads that set back in list order.
 */
package talvator.datasync;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the contents of a mission that are not yet on this device, each with a check box; all
 * start selected.
 */
public class ContentAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Display order; it never changes after construction, so adapter positions stay stable.
     */
    private final List<ChangeData> contents = new ArrayList<>();
    /**
     * Records only which entries are checked, using ChangeData equality; the order always comes
     * from contents.
     */
    private final Set<ChangeData> selected = new HashSet<>();

    /**
     * @param item Mission list item
     * @param uids UIDs or hashes of the contents to offer
     */
    public ContentAdapter(FeedListItem item, String[] uids) {
        Feed feed = item.getFeed();
        if (uids != null) {
            for (String uid : uids) {
                ChangeData c = feed.getContent(uid);
                // The contains check drops repeats, so uids {"a", "a"} give one row; a UID the
                // feed does not know is skipped.
                if (c != null && !c.isDownloaded() && !contents.contains(c))
                    contents.add(c);
            }
        }
        // Every offered entry starts checked.
        selected.addAll(contents);
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public ChangeData getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id because the list never changes.
        return position;
    }

    /**
     * @return The checked contents, in list order
     */
    public List<ChangeData> getSelectedItems() {
        List<ChangeData> ret = new ArrayList<>();
        // Walks contents rather than the HashSet, which has no order, so the result keeps the
        // displayed order.
        for (ChangeData c : contents) {
            if (selected.contains(c))
                ret.add(c);
        }
        return ret;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused; every view in it is reset below, so nothing stale from another
        // entry remains.
        if (row == null)
            row = DataSyncUtils.inflateViewInGroup(
                    R.layout.datasync_content_select_row, parent);
        ChangeData c = getItem(position);
        ((ImageView) row.findViewById(R.id.icon))
                .setImageDrawable(c.getIconDrawable());
        ((TextView) row.findViewById(R.id.name)).setText(c.getTitle());
        ((TextView) row.findViewById(R.id.desc)).setText(
                DataSyncUtils.formatTimestamp(c.getTimestamp()));
        CheckBox check = row.findViewById(R.id.checkbox);
        // A recycled check box may still show another entry's state, so its state is taken from
        // the selected set.
        check.setChecked(selected.contains(c));
        // One listener serves all rows, so the tag is how onClick knows which entry was clicked.
        check.setTag(c);
        check.setOnClickListener(this);
        return row;
    }

    @Override
    public void onClick(View v) {
        ChangeData c = (ChangeData) v.getTag();
        // The check box has already toggled when onClick runs, so isChecked gives the new state.
        if (((CheckBox) v).isChecked())
            selected.add(c);
        else
            selected.remove(c);
    }
}
