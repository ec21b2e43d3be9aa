/*
 * Backs a ListView with a feed's changes and logs, merged into one list sorted by
 * ChangeData.COMPARATOR. refreshItems copies both collections on the calling thread and hands the
 * sort to fz.async. That task then posts the swap into the changes list, plus the change
 * notification, through DataSyncUtils.runOnMainThread, so the list the ListView reads is modified
 * only in that posted runnable. setFeed replaces the feed and triggers this refresh, and the
 * constructor attaches the adapter to the list view.
 */
package talvator.datasync;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import atak.core.fz;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * class for displaying all of the changes in a given feed to the user
 */
class FeedChangeAdapter extends BaseAdapter {

    private static final String TAG = "FeedChangeAdapter";

    private final Context context, resourceContext;
    private final ListView listView;
    private final List<ChangeData> changes = new ArrayList<>();
    private Feed feed;
    FeedChangeAdapter(MapView mapView, Context context, ListView lv) {
        // resourceContext, the context passed in, is the one used to look up the error background
        // colour.
        this.context = mapView.getContext();
        this.resourceContext = context;
        this.listView = lv;
        this.listView.setAdapter(this);
    }

    public void refreshItems() {

        // With no feed set, the empty copy still goes through the sort and swap, so setFeed(null)
        // clears the list.
        final List<ChangeData> items = new ArrayList<>();
        if (feed != null) {
            items.addAll(feed.getChanges());
            items.addAll(feed.getLogs());
        }

        fz.async(new Runnable() {
            @Override
            public void run() {
                // Sorting works on the local copy, never on changes, so the adapter's list is not
                // touched while the ListView may be reading it.
                Collections.sort(items, ChangeData.COMPARATOR);
                DataSyncUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        changes.clear();
                        changes.addAll(items);
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
        refreshItems();
    }

    @Override
    public int getCount() {
        return changes.size();
    }

    @Override
    public Object getItem(int position) {
        return changes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it carries a ViewHolder tag; otherwise a fresh row is
        // inflated.
        ViewHolder holder = null;
        if (convertView != null)
            holder = (ViewHolder) convertView.getTag();

        if (holder == null) {
            convertView = DataSyncUtils.inflateViewInGroup(R.layout.datasync_mission_feed_row, parent);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.label = convertView.findViewById(R.id.msg);
            convertView.setTag(holder);
        }

        // Both views are reset first because a recycled row keeps the previous item's state; a
        // null item leaves the row blank.
        holder.icon.setVisibility(View.INVISIBLE);
        holder.label.setVisibility(View.GONE);

        ChangeData c = (ChangeData) getItem(position);
        if(c == null)
            return convertView;

        Drawable asset = c.getIconDrawable();
        holder.icon.setImageDrawable(asset);
        // MULTIPLY tints the drawable with the item's colour.
        holder.icon.setColorFilter(c.getIconColor(), android.graphics.PorterDuff.Mode.MULTIPLY);
        holder.icon.setVisibility(View.VISIBLE);

        String desc = c.getTitle();
        holder.label.setText(desc);
        holder.label.setVisibility(View.VISIBLE);

        // ERROR items
        int bg = Color.TRANSPARENT;
        // Every other row gets a transparent background, so a recycled error row does not keep the
        // error colour.
        if (c.n())
            bg = resourceContext.getResources().getColor(R.color.error_bg);
        convertView.setBackgroundColor(bg);

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;
        TextView subtitle;
    }
}
