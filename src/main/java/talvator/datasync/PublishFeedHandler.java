/*
 * Publishes files and map items to a mission feed, sending files straight to the sync manager. Map
 * items take one of three paths. When attachments are already included, each item is published
 * with them at once, and when none of the items has attachments they are published without asking.
 * Otherwise a dialog lists every item, with a checkbox for those that have attachments, and the
 * choices are applied only when the user presses publish. The adapter rows and the publish button
 * share the same PublishItem objects, which is how checkbox changes reach the final calls.
 */
package talvator.datasync;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This implementation of the default FeedPublishManager will ask the user if
 * they'd like to include attachments when publishing an item to a mission.
 * When attachments are already included, items are published without asking.
 */
class PublishFeedHandler extends FeedPublishManager {
    private static final String TAG = "DSFeedPublishManager";

    public PublishFeedHandler(Feed feed) {
        super(feed);
    }

    @Override
    public void publishFiles(List<File> files) {
        // A list that FileSystemUtils.isEmpty reports as empty produces no log and no request.
        if (FileSystemUtils.isEmpty(files)) {
            return;
        }
        Log.d(TAG, "publishFiles:" + files.size());
        DataSyncUtils.getSyncManager().publishFiles(feed, files);
    }

    @Override
    protected void sendMapItems(List<am> items,
            boolean attachmentsIncluded) {
        final List<PublishItem> publishItems = new ArrayList<>();
        if (!attachmentsIncluded) {
            boolean attachmentsExist = false;
            for (am item : items) {
                PublishItem pubItem = new PublishItem();
                pubItem.mapItem = item;
                // An item counts as having attachments when the lookup by its UID returns a
                // non-empty result.
                pubItem.hasAttachments = !FileSystemUtils
                        .isEmpty(com.galdetix.android.util.g.b(item.getUID()));
                // Every item starts as true, so an untouched dialog shows each checkbox ticked.
                pubItem.publish = true;
                publishItems.add(pubItem);
                // One item with attachments is enough to show the dialog for all of them.
                attachmentsExist |= pubItem.hasAttachments;
            }

            if (attachmentsExist) {
                PublishItemAdapter adapter = new PublishItemAdapter<>(DataSyncUtils.pluginContext,
                        R.layout.publish_mapitem_row,
                        publishItems);

                View publishView = DataSyncUtils.inflateView(R.layout.publish_mapitem_dialog);
                TextView containsAttachments = publishView.findViewById(R.id.publish_msg);
                containsAttachments.setText(R.string.verify_attachment_inclusion);

                ListView listView = publishView.findViewById(R.id.publish_content_list);
                listView.setScrollbarFadingEnabled(false);
                listView.setAdapter(adapter);
                DialogBuilder builder = new DialogBuilder();
                // The dialog cannot be cancelled and closes only through a button; cancel
                // publishes nothing.
                builder.setCancelable(false);
                builder.setIcon(DataSyncUtils.getAppContext().getResources()
                        .getDrawable(com.galdetix.app.m.h.attachment));
                builder.setView(publishView);
                builder.setTitle(R.string.map_items_to_publish);

                builder.setPositiveButton(R.string.publish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads each item's publish flag as last set by its checkbox. Items
                        // without attachments keep their start value, since their checkbox is
                        // hidden.
                        for (PublishItem item : publishItems) {
                            DataSyncUtils.getSyncConfig().publishMapItem(feed,
                                    item.mapItem.getUID(), !item.publish, false);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();

            } else {
                // No item has attachments on this path, so each publish flag is still true.
                for (PublishItem item : publishItems) {
                    DataSyncUtils.getSyncConfig().publishMapItem(feed,
                            item.mapItem.getUID(), item.publish, false);
                }
            }
        } else {
            // attachmentsIncluded is true on this path and is passed as given.
            for (am item : items) {
                DataSyncUtils.getSyncConfig().publishMapItem(feed, item.getUID(),
                        attachmentsIncluded, true);
            }
        }
    }

    /**
     * Private Map Item object used in the adapter
     */
    static class PublishItem {
        /**
         * Toggled by the row checkbox and read when the publish button is pressed.
         */
        boolean publish;
        boolean hasAttachments;
        am mapItem;
    }

    /**
     * Adapter listing the map items to publish with an option to include
     * their attachments
     */
    static class PublishItemAdapter<T> extends ArrayAdapter<PublishItem> {

        public PublishItemAdapter(@NonNull Context context, int resource, List<PublishItem> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView,
                @NonNull ViewGroup parent) {
            // The holder is stored as the row's tag, so a recycled row reuses its looked-up views.
            // A row without a holder is inflated anew.
            PublishItemViewHolder viewHolder = null;
            if (convertView != null) {
                viewHolder = (PublishItemViewHolder) convertView.getTag();
            }
            if (viewHolder == null) {
                viewHolder = new PublishItemViewHolder();
                convertView = DataSyncUtils.inflateView(R.layout.publish_mapitem_row);
                viewHolder.icon = convertView.findViewById(R.id.mapitem_icon);
                viewHolder.title = convertView.findViewById(R.id.mapitem_title);
                viewHolder.attachmentCheckBox = convertView
                        .findViewById(R.id.mapitem_publish_attachment);
                convertView.setTag(viewHolder);
            }
            final PublishItem item = getItem(position);
            if (item != null) {
                viewHolder.title
                        .setText(com.galdetix.android.util.b.a(item.mapItem));

                viewHolder.icon.setImageBitmap(
                        com.galdetix.android.util.b.f(item.mapItem));

                // INVISIBLE rather than GONE keeps the row layout the same for items without
                // attachments.
                viewHolder.attachmentCheckBox.setVisibility(
                        item.hasAttachments ? View.VISIBLE : View.INVISIBLE);
                // Clearing the listener first stops setChecked on a recycled row from writing into
                // the item that row showed before.
                viewHolder.attachmentCheckBox.setOnCheckedChangeListener(null);
                viewHolder.attachmentCheckBox.setChecked(item.publish);
                viewHolder.attachmentCheckBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Writes into the shared PublishItem, so the dialog's publish
                                // button sees the change.
                                item.publish = isChecked;
                            }
                        });
            }
            return convertView;
        }
    }

    static class PublishItemViewHolder {
        ImageView icon;
        TextView title;
        CheckBox attachmentCheckBox;
    }
}
