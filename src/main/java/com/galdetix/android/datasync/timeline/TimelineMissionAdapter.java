/*
 * Backs a row of mission feeds with a leading "All" entry: position 0 is that entry and position p
 * maps to filteredItems[p - 1]. loadSyncableFeeds, applyFilter and setSorter all go through
 * updateFeeds, which on the map view's thread replaces the visible list, pushes the summed pending
 * download count to DataSyncTool, sorts and notifies observers. allItems keeps the last full set
 * so that a cleared filter or a new sorter can rebuild the view from it, while filteredItems is
 * what getView, getFeed and getPositionForUid index. Selection and the show-all state are read
 * from the receiver's entry adapter each time a row is bound.
 */
package com.galdetix.android.datasync.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import atak.core.akb;

import talvator.datasync.BadgeDrawable;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.TimelineEntry;
import talvator.datasync.FeedListItem;
import talvator.datasync.FeedRefresh;
import talvator.datasync.FeedRepository2;
import talvator.datasync.FeedStatusSorter;

import com.galdetix.android.datasync.plugin.DataSyncTool;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hierarchy.d;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimelineMissionAdapter extends BaseAdapter implements akb {

  private static final String TAG = "TimelineMissionAdapter";

  /**
   * Caches a row's views and its current position; clicks go to itemClickListener with a null
   * parent and id 0, and are dropped if the position has fallen outside the current count.
   */
  private class ViewHolder implements View.OnClickListener {

    TextView nameView;
    ImageView statusView;
    int position;

    public ViewHolder(View v) {
      nameView = v.findViewById(R.id.timeline_mission_name);
      statusView = v.findViewById(R.id.timeline_mission_status);
      v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (itemClickListener != null && position >= 0 && position < getCount()) {
        itemClickListener.onItemClick(null, v, position, 0);
      }
    }
  }

  private final MapView mapView;
  private final Context context;
  private final TimelineReceiver receiver;
  /**
   * Last full set of syncable feeds; updateFeeds replaces it only when refreshOnly is false.
   */
  private final List<FeedListItem> allItems;
  /**
   * Visible feeds in display order; index i is shown at adapter position i + 1.
   */
  private final List<FeedListItem> filteredItems;
  private AdapterView.OnItemClickListener itemClickListener;
  private d.a sorter = new FeedStatusSorter();
  private final FeedRefresh feedRepository;
  private final Paint textPaint = new Paint();
  private final float tinyTextSize;
  private final float smallTextSize;
  private final float normalTextSize;
  /**
   * Width budget for a row's name in pixels: the row width minus one auto_space margin on each
   * side.
   */
  private final float rowTextWidth;

  public TimelineMissionAdapter(MapView mapView, Context context, TimelineReceiver receiver) {
    this.mapView = mapView;
    this.context = context;
    this.receiver = receiver;
    this.feedRepository = receiver.getMissionRepository();
    this.allItems = new ArrayList<>();
    this.filteredItems = new ArrayList<>();

    Resources res = context.getResources();
    tinyTextSize = res.getDimension(R.dimen.fontTiny);
    smallTextSize = res.getDimension(R.dimen.fontSmall);
    normalTextSize = res.getDimension(R.dimen.fontSize);

    rowTextWidth = res.getDimension(R.dimen.mission_row_width) -
        (res.getDimension(R.dimen.auto_space) * 2);
  }

  /**
   * The list swap is posted to the map view's thread, so the lists change and observers are
   * notified there, and callers see the new contents only after the runnable runs.
   */
  private void updateFeeds(final List<FeedListItem> list, final boolean refreshOnly) {
      ((View) mapView).post(new Runnable() {
          @Override
          public void run() {
            // Passing allItems itself skips the copy; clearing it first would empty the list
            // before it could be read back.
            if (!refreshOnly && allItems != list) {
              allItems.clear();
              allItems.addAll(list);
            }
            filteredItems.clear();
            filteredItems.addAll(list);
            refreshSync();
            // The sort order comes from the current sorter, so setSorter changes it.
            Collections.sort(filteredItems, sorter.a());
              Log.d(TAG, "Filtered count: " + filteredItems.size());
            notifyDataSetChanged();
          }
      });

  }

  /**
   * Empties both lists without notifying observers, so the view keeps its old rows until a later
   * update or notify.
   */
  public void clearFeeds() {
    allItems.clear();
    filteredItems.clear();
  }

  @Override
  public void dispose() {
    clearFeeds();
  }

  /**
   * Position 0, and any negative position, is the All row and yields null.
   */
  public FeedListItem getFeed(int position) {
    if (position > 0) {
      return filteredItems.get(position - 1);
    }

    return null;
  }

  public int getPositionForUid(String uid) {
    // An empty uid or "*" selects the All row at position 0; an unknown uid also returns 0.
    // Counting starts at 1 to skip that row.
    if (!FileSystemUtils.isEmpty(uid) && !uid.equals("*")) {
      int pos = 1;
      for (FeedListItem feedSync : filteredItems) {
        if (feedSync.getUID().equals(uid)) {
          return pos;
        }

        pos++;
      }
    }

    return 0;
  }

  @Override
  public int getCount() {
    // One extra for the leading All row, so an empty list still shows one row.
    return filteredItems.size() + 1;
  }

  @Override
  public Object getItem(int position) {
    return getFeed(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    // A recycled view is reused only when its tag is one of these holders; otherwise a fresh row
    // is inflated.
    if (convertView != null && convertView.getTag() instanceof ViewHolder) {
      holder = (ViewHolder) convertView.getTag();
    }

    if (holder == null) {
      convertView = DataSyncUtils.inflateViewInGroup(R.layout.datasync_timeline_mission_row, parent);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    }

    // Stored for the click handler, since a recycled holder moves between rows.
    holder.position = position;

    final FeedListItem item = getFeed(position);

    boolean all = receiver.getEntryAdapter().isShowingAllFeeds();

    // The All row is bold at the normal size, selected while all feeds are shown, and its icon
    // sums up every visible feed.
    if (item == null) {
      holder.nameView.setText(R.string.all);
      holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
      holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
      convertView.setSelected(all);

      // The overall status icon shows ready only when every feed is, and not available only when
      // no feed is ready or pending
      boolean allReady = true;
      boolean allNA = true;
      // Example: a disconnected feed plus a feed in state 3 clears allReady but leaves allNA set,
      // giving the not-available icon; an empty list leaves both set and shows the ok icon.
      for (FeedListItem li : filteredItems) {
        Feed feed = li.getFeed();
        if (!feed.isServerConnected()) {
          allReady = false;
          continue;
        }

        int status = feed.getSyncState();
        if (status == 1 || status == 2) {
          allReady = false;
          allNA = false;
        } else if (status == 3) {
          allReady = false;
        } else {
          allNA = false;
        }
      }

      // Falls back to the incomplete icon when neither flag is set: feeds in mixed states.
      int icon = R.drawable.sync_incomplete_sub;
      if (allReady) {
        icon = R.drawable.sync_ok_sub;
      } else if (allNA) {
        icon = R.drawable.sync_not_available_sub;
      }
      holder.statusView.setImageResource(icon);
      return convertView;
    }

    Feed feed = item.getFeed();

    String name = feed.getName();

    // Scale text based on width
    textPaint.setTextSize(normalTextSize);
    // Example: with rowTextWidth 200, a name 260px wide at the normal size and 180px at the small
    // size gets the small size; 420px at the small size would get the tiny size.
    float nameWidth = textPaint.measureText(name);
    if (nameWidth >= rowTextWidth) {
      textPaint.setTextSize(smallTextSize);
      nameWidth = textPaint.measureText(name);
      if (nameWidth >= (rowTextWidth * 2)) {
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize);
      } else {
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
      }
    } else {
      holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
    }
    holder.nameView.setTypeface(Typeface.DEFAULT);
    holder.nameView.setText(name);

    int files = feed.getUnreadTotal();
    int content = feed.getMissingCount();
    Drawable icon = feed.getIcon();

    // Unread and missing counts are added into one badge over the feed's icon; with both zero the
    // plain icon is shown.
    if (files + content > 0) {
      BadgeDrawable badge = new BadgeDrawable(icon);
      badge.setCount(files + content);
      icon = badge;
    }

    holder.statusView.setImageDrawable(icon);

    // While all feeds are shown, no single feed row is selected.
    boolean selected = !all && receiver.getEntryAdapter().isFeedSelected(feed);
    convertView.setSelected(selected);
    return convertView;
  }

  /**
   * Compares only the size of the full list with the repository's feed count, not the feeds
   * themselves.
   */
  public boolean hasPendingChanges() {
    int numberOfFeeds = FeedRepository2.getInstance().getFeedCount();
    return allItems.size() != numberOfFeeds;
  }

  public boolean containsFeed(Feed feed) {
    if (feed != null && !FileSystemUtils.isEmpty(filteredItems)) {
      for (FeedListItem item : filteredItems) {
        if (item != null && FileSystemUtils.isEquals(item.getUID(), feed.getUid())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Keeps feeds subscribed on the server or locally, registers this adapter as each one's listener
   * and replaces the full list. The returned count includes the All row and matches getCount once
   * the posted update has run.
   */
  public int loadSyncableFeeds() {
    List<FeedListItem> feedSyncs = feedRepository.listFeedItems();
    List<FeedListItem> syncableFeeds = new ArrayList<>();
    for (FeedListItem feedSync : feedSyncs) {
      Feed feed = feedSync.getFeed();
      if (feed.isSubscribedOnServer() || feed.isSubscribed()) {
        feedSync.setListener(this);
        syncableFeeds.add(feedSync);
      }
    }
    Log.d(TAG, "Sorting count: " + syncableFeeds.size());
    updateFeeds(syncableFeeds, false);
    return syncableFeeds.size() + 1;
  }

  /**
   * Adds up pending downloads across the visible feeds and hands the total to
   * DataSyncTool.setPosition.
   */
  private void refreshSync() {
    int position = 0;
    for (FeedListItem item : filteredItems) {
      Log.d(TAG, "refreshSync: " + item.toString());
      position += item.getPendingDownloadCount();
    }

    DataSyncTool.getInstance().setPosition(position);
  }

  /**
   * A null filter or entry list restores the full set; otherwise each feed referenced by the
   * entries is shown once, skipping entries without a feed or without a repository item, and the
   * full set is left unchanged.
   */
  void applyFilter(String filter, List<TimelineEntry> files) {
    if (filter == null || files == null) {
      updateFeeds(allItems, false);
    } else {
      List<FeedListItem> filteredList = new ArrayList<>();
      for (TimelineEntry file : files) {
        Feed feed = file.getFeed();
        if (feed == null) {
          continue;
        }
        FeedListItem filterItem = feedRepository.getFeedItem(feed.getUid());
        if (filterItem != null && !filteredList.contains(filterItem)) {
          filteredList.add(filterItem);
        }
      }
      updateFeeds(filteredList, true);
    }
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    itemClickListener = listener;
  }

  /**
   * Re-sorts the full set with the new sorter right away.
   */
  void setSorter(d.a sorter) {
    this.sorter = sorter;
    updateFeeds(allItems, false);
  }
}
