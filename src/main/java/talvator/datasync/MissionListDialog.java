/*
 * Shows a picker dialog that lists feeds, with search filtering, two sort orders, optional
 * multi-selection and a button that creates a new mission. buildAndShow wires the views, registers
 * with the feed repository and the ticker, and runs a first refresh. The dialog is only shown once
 * that refresh finds at least one feed; otherwise a toast says there are none. Each refresh
 * filters feeds through the callback's accepts and the search text, sorts them, and swaps the
 * result into the adapter on the map view's thread. Dismissing clears the dialog and unregisters
 * both listeners.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import atak.core.anw;
import atak.core.ta;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hierarchy.SortSpinner;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.util.ap;
import com.galdetix.comms.p;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MissionListDialog implements DialogInterface.OnDismissListener, FeedRepository2.Listener, ta, AdapterView.OnItemClickListener, View.OnClickListener {
   private final MapView mapView;
   private final Context viewContext;
   private final Context context;
   private AlertDialog dialog;
   private ImageButton newButton;
   private MissionListDialog.MissionListAdapter adapter;
   private MissionListDialog.MissionListCallback listener;
   private String filterText;
   private static final String logTag = "MissionListDialog";
   private Comparator<Object> sortComparator;
   /**
    * Runs the refresh runnable on its own thread. The runnable does nothing unless the dialog is
    * showing and an adapter exists.
    */
   private final anw refreshThread;

   public MissionListDialog(MapView mapView, Context pluginContext) {
      this.sortComparator = HierarchySort.COMPARATOR;
      this.refreshThread = new anw("MissionListDialog-Refresh", new Runnable() {
         public void run() {
            // Refreshes requested while the dialog is not showing, or after it has been dismissed,
            // are dropped here.
            if (MissionListDialog.this.dialog != null && MissionListDialog.this.dialog.isShowing() && MissionListDialog.this.adapter != null) {
               try {
                  MissionListDialog.this.adapter.refreshFeeds();
                  Thread.sleep(500L);
               } catch (Exception e) {
                  Log.e("MissionListDialog", "Exception on refresh thread", e);
               }

            }
         }
      });
      this.mapView = mapView;
      this.viewContext = mapView.getContext();
      this.context = pluginContext;
   }

   private void requestRefresh() {
      this.refreshThread.a();
   }

   /**
    * Lower-cases the filter and requests a refresh only when it differs from the current one. A
    * null filter turns filtering off.
    */
   private void applyFilter(String filter) {
      if (filter != null) {
         filter = filter.toLowerCase();
      }

      if (!FileSystemUtils.isEquals(this.filterText, filter)) {
         this.filterText = filter;
         this.requestRefresh();
      }

   }

   /**
    * Any sort option other than HierarchySort falls back to the time comparator.
    */
   private void applySort(com.galdetix.android.hierarchy.d.a sort) {
      if (sort instanceof HierarchySort) {
         this.sortComparator = HierarchySort.COMPARATOR;
      } else {
         this.sortComparator = SortedHierarchyList.timeComparator;
      }

      this.requestRefresh();
   }

   /**
    * Changes to existing feeds do not trigger a refresh; only additions and removals do.
    */
   public void onFeedsUpdated(List<Feed> updatedFeeds) {
   }

   public void onMissionRemoved(List<Feed> removedFeeds) {
      this.requestRefresh();
   }

   public void onFeedsAdded(List<Feed> newFeeds) {
      this.requestRefresh();
   }

   public void dismiss() {
      if (this.dialog != null) {
         this.dialog.dismiss();
      }

   }

   public boolean isShowing() {
      return this.dialog != null && this.dialog.isShowing();
   }

   public void onClick(View v) {
      if (v == this.newButton) {
         // The creation callback is carried in the button's tag, set by setNewFeedHandler. When
         // the tag is null, creating a mission only dismisses this dialog.
         final TimelineImporter.OnMissionCreatedListener callback = (TimelineImporter.OnMissionCreatedListener)this.newButton.getTag();
         TimelineImporter importer = TimelineImporter.newInstance();
         importer.setListener(new TimelineImporter.OnMissionCreatedListener() {
            public void onMissionCreated(TimelineImporter importer, p takServer, Feed newFeed) {
               if (callback != null) {
                  callback.onMissionCreated(importer, takServer, newFeed);
               }

               MissionListDialog.this.dismiss();
            }
         });
         importer.showAddMenu();
      }

   }

   public void onDismiss(DialogInterface dialog) {
      // With dialog null, isShowing returns false, and both the refresh runnable and the posted
      // refresh result skip their dialog work.
      this.dialog = null;
      this.refreshThread.a(false);
      FeedRepository2.getInstance().removeListener(this);
      DataSyncUtils.getTicker().removeListener(this);
   }

   public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      // The position indexes visibleFeeds, the filtered and sorted list currently displayed.
      this.adapter.toggleSelection(this.adapter.getItem(i));
   }

   public void showMissionList(MissionListDialog.MissionListCallback listener) {
      this.showMissionListTitled((String)null, listener);
   }

   public void showMissionListTitled(String title, MissionListDialog.MissionListCallback listener) {
      this.showMissionListMode(title, false, listener);
   }

   public void buildAndShow(String title, List<Feed> initialFeeds, boolean multiple, MissionListDialog.MissionListCallback callback) {
      // A dialog that is already showing is dismissed before the new one is built.
      if (this.isShowing()) {
         this.dismiss();
      }

      this.listener = callback;
      // A null or empty initialFeeds makes the adapter list all repository feeds on every refresh.
      this.adapter = new MissionListDialog.MissionListAdapter(initialFeeds, multiple);
      LayoutInflater inflater = LayoutInflater.from(this.context);
      View titleWidget = inflater.inflate(R.layout.datasync_missionlist_title, this.mapView, false);
      TextView titleText = (TextView)titleWidget.findViewById(R.id.missionlist_title);
      this.newButton = (ImageButton)titleWidget.findViewById(R.id.missionlist_new);
      this.newButton.setOnClickListener(this);
      SortSpinner sortSpinner = (SortSpinner)titleWidget.findViewById(R.id.missionlist_sort);
      SortSpinner.a adapter = new SortSpinner.a(this.viewContext);
      if (FileSystemUtils.isEmpty(title)) {
         // An empty title is replaced by the single-select or multi-select title.
         title = this.context.getString(multiple ? R.string.missionlist_multiselect_title : R.string.missionlist_select_title);
      }

      titleText.setText(title);
      List<com.galdetix.android.hierarchy.d.a> sortOptions = new ArrayList();
      sortOptions.add(new SortedHierarchyList());
      sortOptions.add(new HierarchySort());
      // applySort maps the HierarchySort option to the hierarchy comparator and any other option
      // to the time comparator.
      adapter.a((List)sortOptions);
      sortSpinner.setAdapter(adapter);
      sortSpinner.setOnItemSelectedListener(new ap() {
         public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            MissionListDialog.this.applySort((com.galdetix.android.hierarchy.d.a)sortSpinner.getSelectedItem());
         }
      });
      View dialogView = inflater.inflate(R.layout.datasync_missionlist_body, this.mapView, false);
      EditText searchField = (EditText)dialogView.findViewById(R.id.mission_search);
      searchField.addTextChangedListener(new com.galdetix.android.util.e() {
         public void afterTextChanged(Editable s) {
            // Search text of zero or one character clears the filter, and two or more characters
            // filter. For example, a lists every feed, while al keeps only names containing al.
            MissionListDialog.this.applyFilter(s.length() > 1 ? s.toString() : null);
         }
      });
      ListView listView = (ListView)dialogView.findViewById(R.id.mission_list);
      listView.setOnItemClickListener(this);
      listView.setAdapter(this.adapter);
      DialogBuilder builder = new DialogBuilder();
      builder.setCustomTitle(titleWidget);
      builder.setView(dialogView);
      // Only multi-select gets a Done button. In single-select mode, tapping a row confirms at
      // once.
      if (multiple) {
         builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               MissionListDialog.this.adapter.confirmSelection();
            }
         });
      }

      builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener)null);
      FeedRepository2.getInstance().addListener(this);
      DataSyncUtils.getTicker().addListener(this);
      this.dialog = builder.create();
      this.dialog.setOnDismissListener(this);
      // This first refresh is called directly because the refresh thread ignores requests until
      // the dialog is showing. The result it posts is what shows the dialog.
      this.adapter.refreshFeeds();
   }

   public void showMissionListMode(String title, boolean multiselect, MissionListDialog.MissionListCallback listener) {
      this.buildAndShow(title, (List)null, multiselect, listener);
   }

   public void setNewFeedHandler(TimelineImporter.OnMissionCreatedListener callback) {
      if (this.newButton != null) {
         // Shows the new-mission button and stores the callback in its tag. Calls made before
         // buildAndShow have no effect, because no button exists yet.
         this.newButton.setVisibility(0);
         this.newButton.setTag(callback);
      }

   }

   /**
    * Ticker callback: while the dialog is showing, it redraws the rows without filtering or
    * sorting again.
    */
   public void a(CoordinatedTime oldTime, CoordinatedTime newTime) {
      if (this.isShowing()) {
         this.adapter.notifyDataSetChanged();
      }

   }

   /**
    * accepts lets callers exclude feeds from the list; by default every feed is kept.
    */
   public abstract static class MissionListCallback {
      public boolean accepts(MissionListDialog dialog, Feed feed) {
         return true;
      }

      public abstract void onSelected(MissionListDialog dialog, List<Feed> feeds);
   }

   private class MissionListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
      private final List<Feed> feeds = new ArrayList();
      private final List<Feed> visibleFeeds = new ArrayList();
      /**
       * Selection is keyed by feed rather than row position, so filtering or sorting does not
       * shift it.
       */
      private final Set<Feed> selectedFeeds = new HashSet();
      private final boolean multiSelect;

      MissionListAdapter(List<Feed> initialFeeds, boolean multi) {
         if (!FileSystemUtils.isEmpty(initialFeeds)) {
            this.feeds.addAll(initialFeeds);
         }

         this.multiSelect = multi;
      }

      void confirmSelection() {
         // An empty selection only shows a toast; the listener is not called.
         if (this.selectedFeeds.isEmpty()) {
            Toast.makeText(MissionListDialog.this.viewContext, MissionListDialog.this.context.getString(R.string.missionlist_multiselect_none_selected), 1).show();
         } else if (MissionListDialog.this.listener != null) {
            MissionListDialog.this.listener.onSelected(MissionListDialog.this, new ArrayList(this.selectedFeeds));
         }

      }

      public Feed getItem(int position) {
         return (Feed)this.visibleFeeds.get(position);
      }

      public void refreshFeeds() {
         List<Feed> source;
         // Without a fixed initial list, the repository's current feeds are read on each refresh.
         if (FileSystemUtils.isEmpty(this.feeds)) {
            source = FeedRepository2.getInstance().getFeeds();
         } else {
            source = this.feeds;
         }

         List<Feed> newFeeds = new ArrayList();
         Iterator it = source.iterator();

         while(true) {
            Feed feed;
            do {
               do {
                  if (!it.hasNext()) {
                     // Filtering and sorting run on the calling thread. Only the list swap and the
                     // UI calls are posted to the map view.
                     Collections.sort(newFeeds, MissionListDialog.this.sortComparator);
                     MissionListDialog.this.mapView.post(new Runnable() {
                        public void run() {
                           MissionListAdapter.this.visibleFeeds.clear();
                           // visibleFeeds is changed only in this posted runnable, so getCount and
                           // getView read the list on the map view's thread.
                           MissionListAdapter.this.visibleFeeds.addAll(newFeeds);
                           MissionListAdapter.this.notifyDataSetChanged();
                           // A dialog that is built but not yet showing is shown only when the
                           // list has feeds. Otherwise a toast reports that there are none, and
                           // the dialog stays hidden.
                           if (MissionListDialog.this.dialog != null && !MissionListDialog.this.dialog.isShowing()) {
                              if (newFeeds.isEmpty()) {
                                 Toast.makeText(MissionListDialog.this.viewContext, MissionListDialog.this.context.getString(R.string.datasync_no_missions), 1).show();
                              } else {
                                 MissionListDialog.this.dialog.show();
                              }
                           }

                        }
                     });
                     return;
                  }

                  // A feed is kept only if the callback, when set, accepts it and, when filtering
                  // is on, its name contains the filter text.
                  feed = (Feed)it.next();
               } while(MissionListDialog.this.listener != null && !MissionListDialog.this.listener.accepts(MissionListDialog.this, feed));
            } while(MissionListDialog.this.filterText != null && !TextUtils.containsText(feed.getName(), MissionListDialog.this.filterText));

            newFeeds.add(feed);
         }
      }

      public void toggleSelection(Feed feed) {
         this.setFeedSelected(feed, !this.selectedFeeds.contains(feed));
      }

      public void setFeedSelected(Feed feed, boolean isSelected) {
         if (feed != null) {
            // In single-select mode, any row tap selects just that feed and confirms immediately,
            // whatever isSelected says.
            if (!this.multiSelect) {
               this.selectedFeeds.clear();
               this.selectedFeeds.add(feed);
               this.confirmSelection();
            } else if (isSelected) {
               this.selectedFeeds.add(feed);
            } else {
               this.selectedFeeds.remove(feed);
            }

         }
      }

      public int getCount() {
         return this.visibleFeeds.size();
      }

      public long getItemId(int position) {
         return 0L;
      }

      public View getView(int position, View convertView, ViewGroup parent) {
         MissionListDialog.MissionRowHolder holder = null;
         // Recycled rows carry their holder as the tag; a row without one is inflated fresh.
         if (convertView != null && convertView.getTag() != null) {
            holder = (MissionListDialog.MissionRowHolder)convertView.getTag();
         }

         if (holder == null) {
            convertView = DataSyncUtils.inflateViewInGroup(R.layout.datasync_missionlist_row, parent);
            holder = new MissionListDialog.MissionRowHolder();
            holder.title = (TextView)convertView.findViewById(R.id.missionlist_select_title);
            holder.subtitle = (TextView)convertView.findViewById(R.id.missionlist_select_subtitle);
            holder.checkbox = (CheckBox)convertView.findViewById(R.id.missionlist_select_checkbox);
            holder.passwordIcon = convertView.findViewById(R.id.missionlist_select_password);
            convertView.setTag(holder);
         }

         Feed feed = (Feed)this.getItem(position);
         holder.feed = feed;
         holder.title.setText(DataSyncUtils.highlightMatches(feed.getName(), MissionListDialog.this.filterText));
         holder.subtitle.setText(feed.buildDescription());
         holder.passwordIcon.setVisibility(feed.isPasswordProtected() ? 0 : 8);
         if (this.multiSelect) {
            holder.checkbox.setTag(holder);
            holder.checkbox.setVisibility(0);
            // The listener is detached before setChecked. This keeps the restored checkbox state
            // on a recycled row from firing onCheckedChanged and altering the selection.
            holder.checkbox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)null);
            holder.checkbox.setChecked(this.selectedFeeds.contains(feed));
            holder.checkbox.setOnCheckedChangeListener(this);
         } else {
            holder.checkbox.setVisibility(8);
         }

         return convertView;
      }

      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         MissionListDialog.MissionRowHolder holder = null;
         // The checkbox tag is the row holder, which gives the feed currently bound to that row.
         if (buttonView != null && buttonView.getTag() != null) {
            holder = (MissionListDialog.MissionRowHolder)buttonView.getTag();
         }

         if (holder != null) {
            this.setFeedSelected(holder.feed, isChecked);
         }

      }
   }

   /**
    * Caches a row's views together with the feed currently bound to it.
    */
   private static class MissionRowHolder {
      Feed feed;
      TextView title;
      TextView subtitle;
      CheckBox checkbox;
      View passwordIcon;
   }
}
