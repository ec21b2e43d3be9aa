/*
 * Wraps a feed JSON file as browsable file content. Its title, icon, visibility and deletion are
 * looked up live from the feed repository by uid. While the feed is not known, the file's own
 * title and a default not-subscribed icon are used. Navigating to the content first imports the
 * file through the owning importer, then opens the feed's management view.
 */
package talvator.datasync;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import atak.core.fj;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.missionapi.model.json.Feed;

import java.io.File;

public class FeedFileContent extends com.galdetix.android.data.d implements fj {
   private final JsonFeedImporter owner;
   private final String feedUid;

   public FeedFileContent(JsonFeedImporter owner, File file, String feedUid) {
      super(file);
      this.owner = owner;
      this.feedUid = feedUid;
   }

   private Feed getFeed() {
      return FeedRepository2.getInstance().getFeed(this.feedUid);
   }

   public void deleteContent() {
      Feed feed = this.getFeed();
      // Deletion only acts on subscribed feeds. An unknown or unsubscribed feed causes nothing to
      // be removed.
      if (feed != null && feed.isSubscribed()) {
         LocalContentManager.deleteMissionCompletely(feed);
      }

   }

   public String getContentType() {
      return "Feed JSON";
   }

   public Drawable getIcon() {
      Feed feed = this.getFeed();
      if (feed != null) {
         return feed.getIcon();
      } else {
         return DataSyncUtils.getDrawableResource(R.drawable.sync_ok_notsub);
      }
   }

   public String getMIMEType() {
      return "application/json";
   }

   public String getTitle() {
      Feed feed = this.getFeed();
      return feed != null ? feed.getName() : super.getTitle();
   }

   public boolean goTo(boolean zoomTo) {
      Feed feed = this.getFeed();
      if (feed == null || !feed.isSubscribed()) {
         this.importContent();
      }

      // The feed is looked up again because the import just above may have added or subscribed it.
      feed = this.getFeed();
      if (feed != null) {
         Intent i = DataSyncUtils.getManageIntent(true, feed.getUid()).putExtra("isRootList", true);
         AtakBroadcast.a().a(i);
      }

      return false;
   }

   public void importContent() {
      this.owner.importFile(super._file);
   }

   public boolean isVisible() {
      Feed feed = this.getFeed();
      // An unknown feed counts as visible, while setVisibleImpl reports false for it.
      return feed == null || feed.isVisible();
   }

   protected boolean setVisibleImpl(boolean visible) {
      Feed feed = this.getFeed();
      if (feed != null) {
         feed.setVisible(visible);
         return true;
      } else {
         return false;
      }
   }
}
