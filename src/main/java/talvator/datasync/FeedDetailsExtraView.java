package talvator.datasync;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ay;
import com.galdetix.android.missionapi.model.json.Feed;

import java.util.List;

/**
 * Custom extra details section for cursor on target displaying which Missions
 * this item is part of.
 * Clicking a Mission opens it in the mission manage tool.
 */
public class FeedDetailsExtraView implements com.galdetix.android.cotdetails.extras.c,
        View.OnClickListener {

    private final Context context;
    private final Context viewContext;
    private final MapView mapView;

    /**
     * context inflates this module's layouts, while viewContext (the map view's context) supplies
     * the app's resources such as the font size.
     */
    public FeedDetailsExtraView(MapView view, Context context) {
        this.mapView = view;
        viewContext = mapView.getContext();
        this.context = context;
    }

    /**
     * Returns null when the item belongs to no feed, so no section is shown. Otherwise convertView
     * is reused or inflated.
     */
    public View a(am mapItem, View convertView) {
        String uid;

        // Anchored items use the UID of their anchor item when present.
        if ((Object) mapItem instanceof com.galdetix.android.widgets.f) {
            ay parent = ((com.galdetix.android.widgets.c) (Object) mapItem).getAnchorItem();
            uid = parent != null ? parent.getUID() : mapItem.getUID();
        } else {
            uid = mapItem.getUID();
        }

        List<Feed> feeds = FeedRepository2.getInstance()
                .findFeeds(uid);

        if (feeds.isEmpty()) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            // mapView supplies layout parameters only; the view is not attached here.
            convertView = inflater.inflate(R.layout.feed_details_extra,
                    mapView, false);
        }
        TextView title = convertView.findViewById(R.id.title);
        // The size is applied in pixels on every call, so it follows the app dimension even for
        // reused views.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContext.getResources()
                .getDimensionPixelSize(com.galdetix.app.m.g.draper_font));

        LinearLayout listView = convertView.findViewById(R.id.feeds);
        int childCount = listView.getChildCount();

        // Existing rows are reused by index, and new rows are inflated only when there are more
        // feeds than rows.
        for (int index = 0; index < feeds.size(); index++) {
            Feed feed = feeds.get(index);
            View row = null;
            if (index < childCount) {
                row = listView.getChildAt(index);
            } else {
                row = inflater.inflate(R.layout.feed_details_extra_row, listView,
                        false);
                listView.addView(row);
            }

            ImageView feedIcon = row.findViewById(R.id.feed_icon);
            TextView feedName = row.findViewById(R.id.feed_name);

            feedIcon.setImageDrawable(feed.getIcon());
            feedName.setText(feed.getName());
            // The tag carries the feed that onClick opens; a view without a feed tag is ignored
            // there.
            row.setTag(feed);
            row.setOnClickListener(this);
        }
        // If the previous number of child items were greater than we have now,
        // then remove the difference.
        for (int index = feeds.size(); index < childCount; index++) {
            // Always remove this index since each time we remove the item index shifts the
            // indexes.
            listView.removeViewAt(feeds.size());
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        Feed feed = (Feed) view.getTag();
        if (feed == null) {
            return;
        }
        AtakBroadcast.a().a(
                DataSyncUtils.getManageIntent(true, feed.getUid())
                        .putExtra("isRootList", true));

    }
}
