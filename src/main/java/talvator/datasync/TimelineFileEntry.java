/*
 * Timeline entry for a change whose content is a file. A change carrying any other content leaves
 * file null and logs a warning.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.log.Log;

public class TimelineFileEntry extends EntryBase {
   private com.galdetix.android.missionapi.model.json.FileContent file;
   private static final String logTag = "TimelineFileEntry";

   public TimelineFileEntry(TimelineReceiver receiver, Feed feed, FeedChange change) {
      super(receiver, feed, change);
      ChangeData data = change.getContent();
      if (data instanceof com.galdetix.android.missionapi.model.json.FileContent) {
         this.file = (com.galdetix.android.missionapi.model.json.FileContent)data;
      } else {
         Log.w("TimelineFileEntry", "no file");
      }

   }

   public void refresh() {
      // An available entry is first offered for download. If the entry is not available or
      // promptDownload returns false, the file's own goTo is tried, and the details view is the
      // fallback when that fails.
      if (this.getStatus() != EntryStatus.AVAILABLE || !this.promptDownload()) {
         if (this.file != null && this.file.goTo(false)) {
            return;
         }

         Log.w("TimelineFileEntry", "onClick not handled");
         this.performAction(R.string.view_details);
      }

   }

   public com.galdetix.android.missionapi.model.json.FileContent getFile() {
      return this.file;
   }
}
