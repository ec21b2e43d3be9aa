/*
 * Shows a details dialog for one file in a feed. showDetails fills an inflated layout from the
 * content and the feed, then offers OK when the local file exists, or Download and Cancel
 * otherwise. creatorName and createdTime are stored so updateTimeText can rebuild the creator and
 * time line, and a() calls it again on each callback. The dialog registers itself with the ticker
 * after it is shown and unregisters in onDismiss. Download requests reach the sync manager only
 * through the positive button.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import atak.core.mq;
import atak.core.ta;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.io.File;

public class ContentDetailsDialog implements DialogInterface.OnDismissListener, ta {

    private final Feed feed;
    private final com.galdetix.android.missionapi.model.json.FileContent content;
    
    /**
     * Set by showDetails and read by updateTimeText on every refresh.
     */
    private String creatorName;
    private long createdTime;
    /**
     * Assigned in showDetails before the first updateTimeText call and before the ticker
     * registration.
     */
    private TextView createdView;
    
    public ContentDetailsDialog(Feed feed, com.galdetix.android.missionapi.model.json.FileContent content) {
        this.feed = feed;
        this.content = content;
    }
    
    private void downloadIfNeeded() {
        // A download is requested only when the feed has no file with this content's hash,
        // feed.hasPermission(2) holds and content.J() is true; otherwise the button click only
        // closes the dialog.
        boolean isOnDemand = !feed.hasFile(content.hash) && feed.hasPermission(2);
    
        if (content.J() && isOnDemand) {
            DataSyncUtils.getSyncManager().requestDownload(feed, content);
        }
    }
    
    private void updateTimeText() {
        StringBuilder builder = new StringBuilder();

        // Produces "creator @ time", or only the creator, or only "@ time" when one part is
        // missing; with neither part the builder stays empty and the view keeps its current text.
        if (!FileSystemUtils.isEmpty(creatorName) || createdTime > 0) {
            if (!FileSystemUtils.isEmpty(creatorName)) {
                builder.append(creatorName);
                builder.append(" ");
            }
            if (createdTime > 0) {
                builder.append("@ ");
                builder.append(DataSyncUtils.formatTimestamp(createdTime));
            }
        }
        
        if (builder.length() > 0)
            createdView.setText(builder);
    }
    
    // Time ticker refresh
    public void a(CoordinatedTime old, CoordinatedTime latest) {
        updateTimeText();
    }
    
    public void showDetails() {
        
        View view = DataSyncUtils.inflateView(R.layout.datasync_mission_content_details);
        // The timestamp row and the history tab are hidden, leaving only the overview tab, which
        // is marked selected.
        view.findViewById(R.id.timestamp_layout).setVisibility(View.GONE);
        view.findViewById(R.id.tab_separator).setVisibility(View.GONE);
        view.findViewById(R.id.history_tab).setVisibility(View.GONE);
        view.findViewById(R.id.history_tab_button).setVisibility(View.GONE);
        view.findViewById(R.id.overview_tab_button).setSelected(true);

        View uidLayout = view.findViewById(R.id.uid_layout);
        View hashtagsLayout = view.findViewById(R.id.hashtags_layout);
        TextView nameView = (TextView)view.findViewById(R.id.name);
        TextView typeView = (TextView)view.findViewById(R.id.type);
        TextView uidView = (TextView)view.findViewById(R.id.uid);
        TextView sizeView = (TextView)view.findViewById(R.id.size);
        TextView hashView = (TextView)view.findViewById(R.id.hash);
        TextView hashtagsView = (TextView)view.findViewById(R.id.hashtags);
        TextView localPathView = (TextView)view.findViewById(R.id.local_path);
        createdView = (TextView)view.findViewById(R.id.created);
        ImageView iconView = (ImageView)view.findViewById(R.id.icon);
        ImageView localPathExistsView = (ImageView)view.findViewById(R.id.local_path_exists);
        
        nameView.setText(content.getTitle());
        
        File localPath = content.getLocalFile();
        boolean ok = false;
        
        // set content type
        String contentType = content.getContentType();
        // When the content has no type, images and videos get localized names; otherwise, if
        // content.h0() holds and a local file path is known, the uppercased file extension is
        // used. When all of these fail, a "not set" string is shown.
        if (FileSystemUtils.isEmpty(contentType)) {
            if (content.isImage())
                contentType = DataSyncUtils.getLocalizedString(R.string.image);
            else if (content.isVideo()) 
                contentType = DataSyncUtils.getLocalizedString(R.string.video);
            else if (content.h0() && localPath != null) {
                // could not set - last, try extension
                String ex = FileTypeUtils.getFileExtension(localPath.getName());
                if (ex != null)
                    contentType = ex.toUpperCase();
            }
        }
        
        typeView.setText(FileSystemUtils.isEmpty(contentType) ? 
            DataSyncUtils.getLocalizedString(R.string.content_type_not_set) : contentType);
    
        Drawable icon = content.getIconDrawable();
        int color = content.getIconColor();
        
        if (icon != null) {
            iconView.setImageDrawable(icon);
            // MULTIPLY tints the icon with the content's colour, and a missing icon hides the view
            // entirely.
            iconView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } else {
            iconView.setVisibility(View.GONE);
        }
        
        // attached to UID
        String attachedToUid = content.parentUid;
        if (attachedToUid != null)
            uidView.setText(DataSyncUtils.getLocalizedString(R.string.attached_to_uid, attachedToUid));
        else
            uidLayout.setVisibility(View.GONE);
            
        // created
        createdTime = content.getTimestamp();
        
        // creator
        creatorName = ClientNames.getDisplayName(content.creatorUid, feed);
        // First fill of the created line; later ticks call the same method.
        updateTimeText();
        
        // size
        if (content.getSize() > 0)
            sizeView.setText(mq.a(content.getSize()));
            
        // hash
        hashView.setText(content.hash);
        
        // local path
        String localPath2 = content.getFilePath();
        if (localPath2 != null) {
            // Shortens the path so it starts at "/atak/", so "/sdcard/atak/tools/a.kml" becomes
            // "/atak/tools/a.kml"; a path without that segment is shown whole.
            if (localPath2.contains("/atak/"))
                localPath2 = localPath2.substring(localPath2.indexOf("/atak/"));
            localPathView.setText(localPath2);
            
            // display whether local path exists or not
            ok = localPath.exists();
            // ok stays false when the content has no file path, which also leads to the Download
            // button.
            localPathExistsView.setImageResource(ok ? R.drawable.sync_ok : R.drawable.sync_not_available);
        }
        
        AlertDialog.Builder b = new AlertDialog.Builder(DataSyncUtils.getAppContext());
        b.setView(view);
        // When the file is present there is nothing to fetch, so a single OK button closes the
        // dialog.
        if (ok)
            b.setPositiveButton(DataSyncUtils.getLocalizedString(R.string.ok), null);
        else {
            b.setPositiveButton(DataSyncUtils.getLocalizedString(R.string.download), null);
            b.setNegativeButton(DataSyncUtils.getLocalizedString(R.string.cancel), null);
        }
        
        final AlertDialog d = b.create();
        d.setOnDismissListener(this);
        d.show();
        
        // The click handler is attached after show() because getButton returns null until the
        // dialog is shown. Replacing the button's listener also bypasses the dialog's automatic
        // dismiss, so the handler dismisses explicitly.
        if (!ok) {
            // attempt download
            Button button = d.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadIfNeeded();
                    d.dismiss();
                }
            });
        }
        
        String hashTags = content.getHashtagsText();
        if (!FileSystemUtils.isEmpty(hashTags)) {
            // Runs after the dialog is created because the dialog d is passed to the helper along
            // with the hashtag text.
            DataSyncUtils.setLinkifiedTextWithDismiss(hashtagsView, hashTags, d);
        } else {
            hashtagsLayout.setVisibility(View.GONE);
        }
        
        // Registered last, once createdView is set; onDismiss removes the registration again.
        DataSyncUtils.getTicker().addListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DataSyncUtils.getTicker().removeListener(this);
    }
}
