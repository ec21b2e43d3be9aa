package talvator.datasync;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineAdapter;
import com.galdetix.android.datasync.view.AvailabilityStateView;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.util.Collection;

/**
 * View holder for one timeline row; it is also the bitmap listener, so a late bitmap is applied
 * only if it still matches the file this holder shows.
 */
public class TimelineEntryViewHolder implements CachePaths.ThumbnailRequest {

    private static final String TAG = "EntryViewHolder";

    private File file;
    /**
     * -1 means no bitmap is currently shown; it is reset whenever the image is replaced by
     * anything other than a loaded file.
     */
    private long fileTime = -1;
    /**
     * True between a successful bitmap request and its callback, so that rebinding the same file
     * does not request it again.
     */
    public boolean loading;

    // View type, used to decide how the content image is hidden
    public final int viewType;

    public final View contentLayout, contentLocation;
    public final LinearLayout customContent;
    public final ImageView userIcon, contentImage, contentButton;
    public final ProgressBar contentProgress, downloadProgress;
    public final TextView titleView, subtitleView, missionView, contentText, contentMessage, contentAddress, contentRightText;
    public final ImageButton expandButton, attachmentsButton;
    public final AvailabilityStateView availabilityView;
    public final LinearLayout hashtagsLayout;

    //Cache the attachment badge drawable
    private final LayerDrawable attachmentBadge;

    public TimelineEntryViewHolder(int viewType, View view) {
        this.viewType = viewType;
        // One badge drawable per holder, reused across binds so the count is drawn into the same
        // layer drawable.
        attachmentBadge = (LayerDrawable) DataSyncUtils.getAppContext().getDrawable(com.galdetix.android.datasync.plugin.R.drawable.attachment_badge);
        userIcon = view.findViewById(R.id.timeline_row_user_icon);

        titleView = view.findViewById(R.id.timeline_row_title);
        subtitleView = view.findViewById(R.id.timeline_row_subtitle);
        missionView = view.findViewById(R.id.timeline_row_mission);

        expandButton = view.findViewById(R.id.timeline_button_expand);

        contentLayout = view.findViewById(R.id.timeline_row_content_layout);
        customContent = view.findViewById(R.id.timeline_row_content_custom);
        availabilityView = view.findViewById(R.id.availability_state);

        contentImage = view.findViewById(R.id.timeline_row_content_image);
        contentText = view.findViewById(R.id.timeline_row_content_text);
        contentMessage = view.findViewById(R.id.timeline_row_content_msg);
        contentLocation = view.findViewById(R.id.timeline_row_content_location);
        contentAddress = view.findViewById(R.id.timeline_row_content_address);
        contentRightText = view.findViewById(R.id.timeline_row_content_rb);
        contentButton = view.findViewById(R.id.timeline_row_content_button);
        contentProgress = view.findViewById(R.id.timeline_row_content_progress);
        downloadProgress = view.findViewById(R.id.timeline_row_dl_progress);

        attachmentsButton = view.findViewById(R.id.timeline_row_attachments);

        hashtagsLayout = view.findViewById(R.id.hashtags_layout);
    }

    private void setFileTime(long fileTime) {
        if (this.fileTime != fileTime) {
            this.fileTime = fileTime;
        }
    }

    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
        }
    }

    private void setMessageVisible(boolean visible) {
        if (visible) {
            contentMessage.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentMessage.setVisibility(View.GONE);
            // When the message is hidden, the whole content area is collapsed only for view type 1
            // and only if the mission line is also hidden.
            if (missionView.getVisibility() == View.GONE
                    && viewType == 1) {
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setTextVisible(boolean visible) {
        contentText.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            setProgress(false);
        }
    }

    /** Adapter notified when a bitmap has been loaded */
    public TimelineAdapter timelineAdapter;

    // =============================================================================================
    // CachePaths.ThumbnailRequest:
    // =============================================================================================

    @Override
    public void onThumbnailReady(File file, Bitmap bmp) {
        // Callbacks for a file this holder no longer shows are ignored, since the holder may have
        // been rebound while the load was running.
        if (FileSystemUtils.isEquals(getSourceFile(), file)) {
            setLoading(false);
            if (contentImage != null) {
                if (bmp != null) {
                    contentImage.clearColorFilter();
                    contentImage.setImageBitmap(bmp);

                    // The file time is recorded only when a bitmap arrived; a null bitmap resets
                    // it to -1 and hides the image.
                    setFileTime(file.lastModified());
                    setProgress(true);
                } else {
                    setFileTime(-1);
                    setProgress(false);
                }
            }
            // Hiding the text after setProgress matters: setProgress(true) already hides it, and
            // this also covers the null-bitmap case.
            setTextVisible(false);

            if (timelineAdapter != null) {
                // The whole adapter is refreshed because the holder does not know its own
                // position.
                timelineAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public long getCachedTimestamp() {
        return fileTime;
    }

    @Override
    public File getSourceFile() {
        return file;
    }

    // =============================================================================================

    public TimelineEntry timelineEntry;

    /**
     * Show the attachment count badge on the attachments button, or hide the button if there
     * are no attachments. The listener is set in both cases.
     */
    public void setAttachmentBadge(int count, View.OnClickListener listener) {
        if (count > 0) {
            // Draws the count into the shared badge drawable before it is assigned to the button.
            com.galdetix.android.tools.a.a(DataSyncUtils.getAppContext()).a(attachmentBadge, count);
            attachmentsButton.setImageDrawable(attachmentBadge);
            attachmentsButton.setVisibility(View.VISIBLE);
        } else {
            attachmentsButton.setVisibility(View.GONE);
        }
        // The listener is set even when the button is hidden, so a stale listener from an earlier
        // bind is always replaced.
        attachmentsButton.setOnClickListener(listener);
    }

    /**
     * Show an icon in the content button, with an optional message
     * The content image and text are hidden
     *
     * @param icon    Icon to show (e.g. copy file failure icon, etc.)
     * @param message Text to display in the content message, can be empty
     */
    public void setIconMessage(int icon, CharSequence message) {
        setLoading(false);
        setFileTime(-1);
        contentButton.setImageResource(icon);
        contentButton.setVisibility(View.VISIBLE);

        if (message != null && message.length() > 0) {
            contentMessage.setText(message);
            setMessageVisible(true);
        } else {
            setMessageVisible(false);
        }

        setProgress(false);
        setTextVisible(false);
    }

    /**
     * Set a LinearLayout with a list of Buttons containing hashtags
     * Clicking a hashtag button sends a hierarchy search intent with that hashtag as search terms
     */
    public void setHashtags(Collection<String> hashtags) {
        if (hashtagsLayout == null) return;
        // A null or empty collection hides the layout but leaves the old buttons in place; they
        // are only removed on the next non-empty bind.
        if (hashtags == null || hashtags.isEmpty()) {
            hashtagsLayout.setVisibility(View.GONE);
            return;
        }

        Context context = DataSyncUtils.viewContext;
        final int padding = (int) context.getResources().getDimension(R.dimen.auto_margin);

        // Old buttons are removed first because holders are reused between rows.
        hashtagsLayout.removeAllViews();
        for (String hashtag : hashtags) {
            Button hashtagButton = new Button(context, null, 0, R.style.darkButton);
            hashtagButton.setText(hashtag);
            hashtagButton.setPadding(padding, padding, padding, padding);
            hashtagButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            hashtagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The search term is read from the button text, so the listener needs no
                    // captured hashtag.
                    String searchText = ((Button) view).getText().toString();
                    AtakBroadcast.a().a(new Intent("com.galdetix.android.maps.MANAGE_HIERARCHY").putExtra("searchTerms", searchText));
                }
            });
            hashtagsLayout.addView(hashtagButton);
        }
        hashtagsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hide content button + file time
     * Hide content message
     * Set content image to drawable colorized according to status
     * Set progress true
     *
     * @param icon   Icon to set in ImageView (to indicate the file status, e.g. pending, OK or missing)
     * @param color  Color to pass to ImageView colorFilter (to indicate the file status, e.g. pending, OK or missing)
     */
    public void setContentImage(Drawable icon, int color) {
        setLoading(false);
        contentImage.setImageDrawable(icon);
        // MULTIPLY tints the icon with the status color; setImageVisible(false, …) clears this
        // filter again.
        contentImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        setFileTime(-1);
        contentButton.setVisibility(View.GONE);

        setMessageVisible(false);

        // setProgress(true) makes the image visible, and through setImageVisible it also hides the
        // content text.
        setProgress(true);
        setTextVisible(false);
    }

    /**
     * Set the specific file to load in the content image
     *
     * @param file The file to load in the content ImageView
     */
    public void setFile(File file) {
        setFileWithText(file, null);
    }

    /**
     * Same as {@link TimelineEntryViewHolder#setFile(File)}, also setting the content message if not empty.
     *
     * @param file       The file to load in the content ImageView
     * @param contentMsg The text to set in the content message
     */
    public void setFileWithText(File file, String contentMsg) {
        // Only a change of file resets the time and loading flag; rebinding the same file keeps an
        // in-flight request.
        if (!FileSystemUtils.isEquals(this.file, file)) {
            this.file = file;
            setFileTime(-1);
            setLoading(false);
        }

        if (!FileSystemUtils.isEmpty(contentMsg)) {
            contentMessage.setText(contentMsg);
            setMessageVisible(true);
        } else {
            setMessageVisible(false);
        }

        // Request the bitmap; clear the image while it loads
        if (!loading && timelineEntry.getReceiver().getMenuController().submitRequest(this)) {
            setLoading(true);
            contentImage.setImageBitmap(null);
        }

        contentButton.setVisibility(View.GONE);
    }

    /**
     * Set custom drawable and tint in content image (can be null if not yet decoded)
     * If a search term was specified, set it as content message
     *
     * @param icon   Icon to set in ImageView if not null
     * @param color  Color to pass to ImageView colorFilter (to indicate the file status)
     * @param search Search term to use in content message, can be null
     */
    public void setImageContent(Drawable icon, int color, String search) {
        setLoading(false);
        setFileTime(-1);

        //Switch icon if set (for errors, etc.)
        if (icon != null) {
            ImageView contentImage = this.contentImage;
            contentImage.setImageDrawable(icon);
            contentImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        // With no icon, the image is hidden via setProgress(false), which also clears any earlier
        // drawable and tint.
        setProgress(icon != null);
        setTextVisible(false);

        //Put search term with matches in content message. If null, message must not be visible
        if (!FileSystemUtils.isEmpty(search)) {
            contentMessage.setText(search);
            setMessageVisible(true);
        } else {
            setMessageVisible(false);
        }

        contentButton.setVisibility(View.GONE);
    }

    /**
     * Set content message to parameter text (in white)
     * Hide content button, image and text
     *
     * @param message Text to display in content message, can be null
     */
    public void setMessage(String message) {
        setLoading(false);
        setFileTime(-1);

        //Put message in content message. If empty, message must not be visible
        if (!FileSystemUtils.isEmpty(message)) {
            // The white color is set only here, so other setters that reuse contentMessage keep
            // whatever color was set last.
            contentMessage.setTextColor(Color.WHITE);
            contentMessage.setText(message);
            setMessageVisible(true);
        } else {
            setMessageVisible(false);
        }

        contentButton.setVisibility(View.GONE);
        setProgress(false);
        setTextVisible(false);
    }

    /**
     * Set custom content text (pre-formatted for search)
     *
     * @param cotMessage Already formatted text
     */
    public void setText(String cotMessage) {
        setTextAndMessage(cotMessage, null);
    }

    /**
     * Same as {@link TimelineEntryViewHolder#setText(String)} but also pass a content message (e.g. for errors or search)
     *
     * @param cotMessage Already formatted text (e.g. CoT chat message)
     * @param error      Optional error message to display in content message
     */
    public void setTextAndMessage(String cotMessage, String error) {
        if (!FileSystemUtils.isEmpty(error)) {
            contentMessage.setText(error);
            setMessageVisible(true);
        } else {
            setMessageVisible(false);
        }

        contentButton.setVisibility(View.GONE);
        setProgress(false);

        // setTextVisible(true) also calls setProgress(false), so the image is hidden before the
        // text is shown.
        if (!FileSystemUtils.isEmpty(cotMessage)) {
            setTextVisible(true);
            contentText.setText(cotMessage);
        } else {
            setTextVisible(false);
        }
    }

    /**
     * Show or hide the content image
     * When hidden on view type 0, the image is GONE unless the entry is an added content change
     *
     * @param progress Set image visible if true, hidden if false
     */
    public void setProgress(boolean progress) {
        // For view type 0, a hidden image is normally GONE; other view types use INVISIBLE so the
        // row keeps its height.
        boolean isText = viewType == 0;
        // An ADD_CONTENT change with content on view type 0 uses INVISIBLE instead of GONE,
        // keeping the image space in the row.
        if (!progress &&
                (isText && timelineEntry instanceof EntryBase && ((EntryBase) timelineEntry).hasContent()
                        && ((EntryBase) timelineEntry).getChange().getChangeType() == FeedChange.ChangeType.ADD_CONTENT)) {
            setImageVisible(false, false);
        } else {
            setImageVisible(progress, isText);
        }
    }

    /**
     * Show the content image (and hide the content text), or clear and hide the content image
     *
     * @param visible If image should be displayed
     * @param text    When hiding, set the image GONE if true, INVISIBLE if false
     */
    public void setImageVisible(boolean visible, boolean text) {
        if (visible) {
            contentImage.setVisibility(View.VISIBLE);
            setTextVisible(false);
        } else {
            // Resource 0 clears the drawable, so a recycled row does not show the previous image.
            contentImage.setImageResource(0);
            contentImage.clearColorFilter();
            contentImage.setVisibility(text ? View.GONE : View.INVISIBLE);
        }
    }

    /**
     * Set custom content visible: hide the other content views if yes, hide custom content if no
     *
     * @param visible If custom content should be displayed
     */
    public void setContentVisible(boolean visible) {
        if (visible) {
            customContent.setVisibility(View.VISIBLE);

            contentText.setVisibility(View.GONE);
            contentButton.setVisibility(View.GONE);
            attachmentsButton.setVisibility(View.GONE);
            contentMessage.setVisibility(View.GONE);

            setImageVisible(false, true);
        } else {
            customContent.setVisibility(View.GONE);
        }
    }

    // =============================================================================================

    @NonNull
    @Override
    public String toString() {
        // Falls back to the default identity string when no file is bound.
        return file == null ? super.toString() : file.getAbsolutePath();
    }
}
