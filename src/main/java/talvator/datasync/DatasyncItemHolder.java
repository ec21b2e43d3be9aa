/*
 * Holds the views of one list row and reuses them across adapter calls, with the holder kept as
 * the row view's tag. obtain resets both listeners and visibility, so bind, setProgress and
 * setAttachmentCount must be called afterwards to show anything. The attachments button shows
 * either the item's icon or an attachment count badge.
 */
package talvator.datasync;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.view.AvailabilityStateView;
import com.galdetix.android.maps.am;

public class DatasyncItemHolder {

    public final View view;
    public final AvailabilityStateView availabilityView;
    public final ImageButton actionsButton;
    public final ImageButton attachmentsButton;
    private final Context context;
    private final BadgeDrawable attachmentBadge;

    private am currentItem;

    private ImageOverlayDrawable currentIcon;

    public DatasyncItemHolder(View view) {
        this.view = view;
        context = DataSyncUtils.getAppContext();
        this.availabilityView = view
                .findViewById(R.id.availability_state);
        this.actionsButton = view.findViewById(R.id.actions);
        this.attachmentsButton = view.findViewById(R.id.attachments);
        attachmentBadge = new BadgeDrawable(context,
                com.galdetix.app.m.h.attachment_badge);
    }

    public static DatasyncItemHolder obtain(View convertView,
                                            ViewGroup parent, View.OnClickListener actionListener) {

        // A convertView with a different tag, or none, is discarded and a new row is inflated.
        // Callers should therefore use holder.view rather than their own convertView.
        DatasyncItemHolder holder = convertView != null
                && convertView.getTag() instanceof DatasyncItemHolder
                ? (DatasyncItemHolder) convertView
                .getTag()
                : null;

        if (holder == null) {

            convertView = DataSyncUtils.inflateViewInGroup(
                    R.layout.datasync_mission_content_extra, parent);
            holder = new DatasyncItemHolder(convertView);
            convertView.setTag(holder);
        }

        holder.setListeners(actionListener);

        return holder;
    }

    /**
     * Both buttons share one listener, so the listener must tell them apart by the clicked view.
     * The availability view and the attachments button are hidden here on every reuse.
     */
    public void setListeners(View.OnClickListener listener) {
        this.attachmentsButton.setOnClickListener(listener);
        this.actionsButton.setOnClickListener(listener);

        availabilityView.setVisibility(View.GONE);

        // Clear attachments visibility status
        attachmentsButton.setVisibility(View.GONE);
    }

    public void bind(am item) {

        // The icon drawable is rebuilt only when the item changes. A null item leaves the previous
        // icon in place and keeps the button hidden.
        if (currentItem != item) {
            currentItem = item;
            if (item != null) {
                currentIcon = new ImageOverlayDrawable(
                        item.getIconDrawable());
                attachmentsButton
                        .setImageDrawable(currentIcon);
            }
        }

        if (item != null) {
            attachmentsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the download progress, in percent, in the availability view.
     */
    public void setProgress(int progress) {
        // The value is shown as given, so 42 becomes "42%"; values below 0 or above 100 are not
        // clamped.
        availabilityView.setText(progress + "%");
        availabilityView.setVisibility(View.VISIBLE);
    }

    public void setAttachmentCount(int count) {

        if (count > 0) {
            attachmentBadge.setCount(count);
            attachmentsButton
                    .setImageDrawable(attachmentBadge);
            attachmentsButton.setVisibility(View.VISIBLE);
        }

        // Forgetting the item makes the next bind rebuild the icon even for the same item, which
        // replaces the badge. A count of 0 or less leaves the button as it was.
        currentItem = null;
    }
}
