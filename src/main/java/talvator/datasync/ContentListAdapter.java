/*
 * Builds a checkable list of a feed's contents, limited to a given set of uids, shows it in a list
 * view and reports which entries are still ticked. The constructor filters the feed's contents,
 * wraps each match through ItemLookup and marks it checked. getView binds each wrapper to a
 * recycled row and writes checkbox changes back into the wrapper. getCheckedItems reads that flag
 * back to collect the selection. The "checked" local-data key on each wrapper is the only state
 * shared between the rows and the result.
 */
package talvator.datasync;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import atak.core.fz;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.model.json.MapItemContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentListAdapter extends BaseAdapter {

    /**
     * Holds a row's child views on the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static private class ViewHolder {
        TextView title;
        TextView desc;
        ImageView icon;
        CheckBox checkbox;
    }

    /**
     * Wrappers in display order; getView and getItem positions index this list, and only results
     * ItemLookup returned as fz are kept.
     */
    private final List<fz> items = new ArrayList<fz>();

    public ContentListAdapter(final FeedListItem feed, final String[] uids) {

        List<ChangeData> available = feed.getFeed().getContents();
        // A set gives constant-time membership tests, and duplicate uids collapse into one entry.
        Set<String> contentnames = new HashSet<String>(Arrays.asList(uids));
        for (ChangeData av : available) {
            ChangeData data = (ChangeData) av;

            // Null entries and ContentData entries are dropped before any uid test.
            if (data == null || data instanceof ContentData)
                continue;

            String uid = data.getUid();
            // File content is matched by its content uid rather than its own uid, so the uids
            // array must name files by content uid.
            if (data instanceof FileContent)
                uid = ((FileContent) data).getContentUid();
            if (!contentnames.contains(uid))
                continue;

            Object item = ItemLookup
                    .create(feed, data);

            if (item instanceof fz) {
                final fz dm = (fz) item;
                // Every kept item starts ticked, so getCheckedItems returns all eligible items
                // until the user unticks some.
                dm.setLocalData("checked", true);
                items.add(dm);
                // Removes the entry's own getUid value after adding it, so a later entry that
                // matches on that same value adds no second row.
                contentnames.remove(av.getUid());
            }
        }
    }

    /**
     * Only FeedListItem3 wrappers are examined; other fz items never appear in the result.
     */
    public List<ChangeData> getCheckedItems() {
        List<ChangeData> checked = new ArrayList<ChangeData>();
        for (fz item : items) {
            if (item instanceof FeedListItem3) {
                final Object localBoolean = item
                        .getLocalData("checked");

                // This is an identity test against Boolean.FALSE, so only an explicit false
                // excludes an item and a missing flag (null) passes. It works because autoboxing a
                // boolean yields the cached Boolean instances.
                if (localBoolean == Boolean.FALSE)
                    continue;

                final ChangeData dd = ((FeedListItem3) item)
                        .getDataItem();
                ChangeData data = dd;
                // A ticked item is returned only if it is valid, neither deleted nor missing, and
                // is map-item or file content; for example, a ticked file marked missing is left
                // out.
                if (data.isValid()) {
                    if (!dd.isDeleted())
                        if (!dd.isMissing())
                            if (data instanceof MapItemContent
                                    || data instanceof FileContent)
                                checked.add(dd);
                }
            }
        }
        return checked;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view that carries no ViewHolder tag is handled like no view at all, and a
        // fresh row is inflated.
        ViewHolder h = convertView != null ? (ViewHolder) convertView.getTag()
                : null;
        if (h == null) {
            h = new ViewHolder();
            convertView = DataSyncUtils
                    .inflateView(R.layout.datasync_available_row);
            h.title = (TextView) convertView
                    .findViewById(R.id.title);
            h.desc = (TextView) convertView
                    .findViewById(R.id.desc);
            h.icon = (ImageView) convertView
                    .findViewById(R.id.icon);
            h.checkbox = (CheckBox) convertView
                    .findViewById(R.id.checkbox);
            convertView.setTag(h);
        }
        final fz item = items
                .get(position);

        // A null item returns the row unchanged, so it keeps whatever the recycled view last
        // showed.
        if (item == null)
            return convertView;
        h.title.setText(item.getTitle());
        h.desc.setText(item.getDescription());

        final Drawable iconDrawable = item.getIconDrawable();
        final int iconColor = item.getIconColor();
        if (iconDrawable != null) {
            h.icon.setImageDrawable(iconDrawable);
            // MULTIPLY tints the drawable with the item's icon colour.
            h.icon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        } else {
            // With no drawable, the icon is loaded from the item's icon URI through the plugin
            // context, using the same colour.
            com.galdetix.android.util.b.a(
                    DataSyncUtils.pluginContext, h.icon,
                    item.getIconUri(), iconColor);
        }

        // Detaching the old listener first stops setChecked from writing this item's state into
        // the item the recycled row showed before.
        h.checkbox.setOnCheckedChangeListener(null);
        // Only the cached Boolean.TRUE shows as ticked; an unset flag shows unticked.
        h.checkbox.setChecked(item
                .getLocalData("checked") == Boolean.TRUE);
        h.checkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // The listener captures this row's item and writes the same flag that
                        // getCheckedItems reads.
                        item.setLocalData("checked",
                                isChecked);
                    }
                });
        return convertView;
    }

}
