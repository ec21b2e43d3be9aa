/*
 * Presents one map-item change from a mission feed as a hierarchy entry. The constructor resolves
 * the map-item content by the change's uid, builds a title prefixed with the creator's display
 * name, and collects the attached file contents found in the feed, keyed by hash. Children are
 * rebuilt on every call from those entries, keeping only valid files that are not yet downloaded.
 * As a result, childCount, hasUnread and the download action all follow the current download
 * state.
 */
package talvator.datasync;

import atak.core.fd;
import atak.core.fh;
import atak.core.fj;
import atak.core.fm;
import atak.core.gd;

import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.interfaces.Unread;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MissionFeedItem extends MapItemAction implements gd, CanDownloadAction, fj, fm, fh, Unread {
   protected final ContentData source;
   protected final String title;
   protected final Map<String, com.galdetix.android.missionapi.model.json.FileContent> entries = new HashMap();
   protected final com.galdetix.android.missionapi.model.json.MapItemContent feed;

   public MissionFeedItem(ContentData source) {
      super(source);
      this.source = source;
      String feedUid = source.getUid();
      // missionFeed is inherited state. A uid with no content in it leaves feed null, which makes
      // getMapItem return null and goTo return false.
      this.feed = (com.galdetix.android.missionapi.model.json.MapItemContent)this.missionFeed.getContent(feedUid);
      StringBuilder sb = new StringBuilder();
      // The cast requires the source to also be a ChangeData. An empty display name drops the
      // prefix: creator name Alpha with title Route gives "Alpha: Route", and no name gives just
      // "Route".
      String clientName = ClientNames.getDisplayName(((ChangeData)source).getCreatorUid(), this.missionFeed);
      if (!FileSystemUtils.isEmpty(clientName)) {
         sb.append(clientName).append(": ");
      }

      sb.append(source.getTitle());
      this.title = sb.toString();
      Iterator it = source.getAttachmentHashes().iterator();

      while(it.hasNext()) {
         String euid = (String)it.next();
         com.galdetix.android.missionapi.model.json.FileContent entry = (com.galdetix.android.missionapi.model.json.FileContent)this.missionFeed.getContent(euid);
         // Hashes with no matching content in the feed are skipped, so entries can hold fewer
         // items than the source lists. Repeated hashes collapse into one entry.
         if (entry != null) {
            this.entries.put(euid, entry);
         }
      }

   }

   public boolean hasUnread() {
      Iterator it = this.getChildren2().iterator();

      boolean result;
      // ORs together every child's unread flag. With no children, the result is false.
      for(result = false; it.hasNext(); result |= ((CanDownloadAction)it.next()).hasUnread()) {
      }

      if (result) {
         return true;
      } else {
         return false;
      }
   }

   public List<CanDownloadAction> getChildren2() {
      List<CanDownloadAction> actions = new ArrayList();
      if (!this.entries.isEmpty()) {
         Iterator it = this.entries.values().iterator();

         while(it.hasNext()) {
            com.galdetix.android.missionapi.model.json.FileContent entry = (com.galdetix.android.missionapi.model.json.FileContent)it.next();
            if (entry.isValid() && !entry.isDownloaded()) {
               actions.add(new FeedItem(entry));
            }
         }
      }

      return actions;
   }

   public boolean delete() {
      // The source is removed through the feed, and false is returned in every case.
      this.missionFeed.H0(this.source);
      return false;
   }

   public Set<com.galdetix.android.hierarchy.d> find(String term) {
      Set<com.galdetix.android.hierarchy.d> set = new HashSet();
      // The term is matched against either the change title or its name. The result set holds only
      // this item, or is empty.
      if (!TextUtils.containsText(this.source.getTitle(), term) && !TextUtils.containsText(((ChangeData)this.source).getName(), term)) {
         return set;
      } else {
         set.add(this);
         return set;
      }
   }

   public <T extends fd> T getAction(Class<T> actionClass) {
      Object result = null;
      if (actionClass.equals(CanDownloadAction.class)) {
         // The download action is offered only while at least one attachment still needs
         // downloading. Otherwise null is returned without asking the superclass.
         if (this.childCount() < 1) {
            return null;
         }

         result = (T)this;
      } else if (actionClass.equals(fj.class)) {
         // For fj requests, null is returned when there is no map item. Otherwise result stays
         // null and the superclass supplies the action.
         com.galdetix.android.missionapi.model.json.MapItemContent f = this.feed;
         if (f == null || f.getMapItem() == null) {
            return null;
         }
      }

      return (T)(result != null ? (fd)actionClass.cast(result) : super.getAction(actionClass));
   }

   public am getMapItem() {
      return this.feed != null ? this.feed.getMapItem() : null;
   }

   public String getTitle() {
      return this.title;
   }

   public int getUnreadCount() {
      // Counts at most one: the source change itself, and only once loaded.
      return this.isLoaded() && this.source.isUnread() ? 1 : 0;
   }

   public boolean goTo(boolean select) {
      return this.feed != null && this.feed.goTo(select);
   }

   public List<com.galdetix.android.missionapi.model.json.FileContent> getEntries() {
      return new ArrayList(this.entries.values());
   }

   public ContentData getSource() {
      return this.source;
   }

   public int childCount() {
      return this.getChildren2().size();
   }
}
