package talvator.datasync;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galdetix.android.datasync.plugin.R;

/**
 * Extra view of a mission group row: a pending-download badge and an unread badge. Clicks go to
 * the group.
 */
class ItemViewHolder {

    final View rootView;
    final ImageButton sizeView;
    final ImageButton unreadView;
    final BadgeDrawable sizeBadge;
    final BadgeDrawable unreadBadge;

    /**
     * Private, so holders are made only by create, which also stores them in the row's tag.
     */
    private ItemViewHolder(View rootView) {
        this.rootView = rootView;
        this.sizeView = rootView.findViewById(R.id.download);
        this.unreadView = rootView.findViewById(R.id.view_unread);
        this.sizeBadge = new BadgeDrawable(DataSyncUtils.pluginContext,
                R.drawable.ic_download);
        this.unreadBadge = new BadgeDrawable(DataSyncUtils.pluginContext,
                R.drawable.ic_details);
    }

    /**
     * Reuses the holder kept in the recycled row's tag, or inflates a new row. Both badges start
     * hidden.
     */
    static ItemViewHolder create(View convertView, ViewGroup parent,
            MissionGroupListItem group) {
        // A recycled row whose tag is not a holder is not reused: a new row is inflated instead,
        // and convertView is dropped.
        ItemViewHolder holder = convertView != null
                && convertView.getTag() instanceof ItemViewHolder
                        ? (ItemViewHolder) convertView.getTag()
                        : null;
        if (holder == null) {
            View v = DataSyncUtils.inflateViewInGroup(
                    R.layout.datasync_group_extra, parent);
            holder = new ItemViewHolder(v);
            // Storing the holder in the tag lets the next call with this row skip inflating and
            // the view lookups.
            v.setTag(holder);
        }
        // Listeners are set on every call, because a reused row may now belong to another group.
        holder.sizeView.setOnClickListener(group);
        holder.unreadView.setOnClickListener(group);
        // A reused row may still show the previous group's badges, so both start hidden and the
        // caller shows the ones that apply.
        holder.sizeView.setVisibility(View.GONE);
        holder.unreadView.setVisibility(View.GONE);
        return holder;
    }
}
