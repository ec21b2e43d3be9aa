/*
 * Shows a timeline entry whose change content is an external data item, filling the holder's
 * custom content area either with the content handler's own view or with a WebView that an
 * ExternalDataViewer loads. The item and its viewer are set together only when the change content
 * is an ExternalDataItem; otherwise both stay null and the entry reports MISSING. Reloading goes
 * through the viewer's refresh, passing a callback that refreshes the receiver's adapters so the
 * rows can bind again. The popup menu merges the handler's visible items with the entry's base
 * menu, and clicks go to the handler before the base class.
 */
package talvator.datasync;

import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import atak.core.fj;
import atak.core.fl;
import atak.core.gd;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.Set;

public class ExternalDataTimelineEntry extends TimelineImageEntry implements Actionable, gd {

    private static final String TAG = "TimelineExternalDataEntry";

    private final ExternalDataViewer actionHelper;
    private final ExternalDataItem item;

    public ExternalDataTimelineEntry(TimelineReceiver receiver, Feed feed,
                FeedChange change) {
        super(receiver, feed, change);
        ChangeData data = change.getContent();
        // Both fields are non-null together or null together, so later checks on either one cover
        // both.
        if (data instanceof ExternalDataItem) {
            item = (ExternalDataItem) data;
            actionHelper = new ExternalDataViewer((ExternalDataItem) data, change);
        } else {
            item = null;
            actionHelper = null;
        }
    }

    @Override
    public void refresh() {
        if (item == null)
            return;
        // With no handler, a toast names the tool the content needs (only when a tool name is
        // known); an fl handler gets b() and an fj handler gets goTo(true).
        com.galdetix.android.data.h dataItem = item.getContentHandler();
        if (dataItem == null) {
            String toolName = item.getToolName();
            if (!FileSystemUtils.isEmpty(toolName))
                DataSyncUtils.showToastResource(R.string.external_data_requires_tool_view,
                        toolName);
        } else if (dataItem instanceof fl)
            ((fl) dataItem).b();
        else if (dataItem instanceof fj)
            ((fj) dataItem).goTo(true);
    }

    @Override
    public String getSubtitle() {
        return super.getSubtitle();
    }

    @Override
    public boolean reload() {
        // False without a viewer; otherwise the viewer's refresh result.
        return actionHelper != null &&
                actionHelper.refresh(new Runnable() {
                    @Override
                    public void run() {
                        receiver.refreshAdapters();
                    }
                });
    }

    @Override
    public boolean isPrefetchable() {
        return actionHelper != null && actionHelper.isBusy();
    }

    @Override
    public int[] getPrefetchProgress() {
        return null;
    }

    @Override
    public boolean isReady() {
        // Only the latest entry can be ready, and only when the viewer reports that it needs an
        // update.
        return isLatest() && actionHelper != null
                && actionHelper.needsUpdate();
    }

    @Override
    public EntryStatus getStatus() {
        return item == null ? EntryStatus.MISSING : super.getStatus();
    }

    /**
     * Keeps the view as the group's first child. When it is already at index 0 nothing is
     * re-added. Otherwise the view is first detached from any other parent, since Android refuses
     * to add a view that still has a parent. A null view empties the group and hides it with GONE.
     */
    private static void setGroupView(View view, ViewGroup group) {
        if (view != group.getChildAt(0)) {
            group.removeAllViews();
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup && parent != group)
                    ((ViewGroup) parent).removeView(view);
                group.addView(view, 0);
            }
        }
        group.setVisibility(view == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns true only when the WebView was loaded and placed in the group. Every false path
     * leaves a message or a progress indicator, and the caller then hides the group. A WebView
     * left in the group by an earlier bind is reused instead of built again.
     */
    private boolean updateContentView(TimelineEntryViewHolder holder,
            View view, ViewGroup group) {
        if (item == null || item.getToolName() == null) {
            holder.setMessage(DataSyncUtils.getLocalizedString(R.string.missing_content_title));
            return false;
        }

        WebView webView = view instanceof WebView ? (WebView) view : null;
        if (webView == null) {
            Context pc = DataSyncUtils.getAppContext();
            webView = new WebView(pc);
            Resources r = DataSyncUtils.pluginContext.getResources();
            webView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            webView.setBackgroundColor(r
                    .getColor(R.color.timeline_background));
        }
        // The holder is stored as the WebView's tag.
        webView.setTag(holder);

        String message = DataSyncUtils.getLocalizedString(
                R.string.external_data_requires_tool_view, item.getToolName());
        // Without a cache key there is nothing to load, so the message asks for the tool view.
        if (FileSystemUtils.isEmpty(actionHelper.getCacheKey())) {
            holder.setMessage(message);
            return false;
        }

        // A ready entry starts a reload, whose callback refreshes the adapters and so leads to
        // another bind; a busy viewer just shows progress until then.
        boolean ready = isReady();
        if (ready || actionHelper.isBusy()) {
            holder.contentProgress.setVisibility(View.VISIBLE);
            if (ready)
                reload();
            return false;
        }

        if (actionHelper.loadInto(webView)) {
            setGroupView(webView, group);
            holder.contentProgress.setVisibility(View.GONE);
            return true;
        } else
            return false;
    }

    @Override
    public void bind(TimelineEntryViewHolder holder) {
        // Non-latest entries return without touching the content area.
        if (getStatus() == EntryStatus.MISSING) {
            holder.setMessage(DataSyncUtils.getLocalizedString(R.string.missing_content_title));
            return;
        }

        if (!isLatest())
            return;
        holder.setContentVisible(true);

        // Try using data-item-specific view first
        ViewGroup group = holder.customContent;
        // The current first child is offered to the handler for reuse.
        View childView = group.getChildAt(0);
        com.galdetix.android.data.h dataItem = item.getContentHandler();
        View view = null;
        if (dataItem != null)
            view = dataItem.getView(childView, group);
        if (view != null)
            setGroupView(view, group);
        else if (!updateContentView(holder, childView, group))
            setGroupView(null, group);
    }

    @Override
    public am getMapItem() {
        return item != null ? item.getMapItem() : null;
    }

    @Override
    public PopupMenu createPopupMenu(View anchorView) {
        // When there is no handler or it has no menu, the base menu is returned unchanged.
        PopupMenu menu = super.createPopupMenu(anchorView);
        Menu menuBase = menu.getMenu();
        com.galdetix.android.data.h dataItem = item.getContentHandler();
        if (dataItem == null)
            return menu;
        PopupMenu dataMenuPopup = dataItem.getMenu(anchorView);
        if (dataMenuPopup == null)
            return menu;

        // Merge the menus into one
        menu = new ThemedPopupMenu(((View) DataSyncUtils.mapView).getContext(),
                DataSyncUtils.pluginContext, anchorView);
        Menu mergedMenu = menu.getMenu();
        Menu dataMenu = dataMenuPopup.getMenu();
        // Handler items are added first, then base items; only visible items are copied, each
        // keeping its group, id and order values.
        for (int i = 0; i < dataMenu.size(); i++) {
            MenuItem itm = dataMenu.getItem(i);
            if (itm != null && itm.isVisible()) {
                MenuItem dupe = mergedMenu.add(itm.getGroupId(),
                        itm.getItemId(), itm.getOrder(), itm.getTitle());
                copyMenuItem(itm, dupe);
            }
        }
        for (int i = 0; i < menuBase.size(); i++) {
            MenuItem itm = menuBase.getItem(i);
            if (itm != null && itm.isVisible()) {
                MenuItem dupe = mergedMenu.add(itm.getGroupId(),
                        itm.getItemId(), itm.getOrder(), itm.getTitle());
                copyMenuItem(itm, dupe);
            }
        }
        return menu;
    }

    @Override
    public Set<Integer> getVisibleMenuItems() {
        Set<Integer> ids = super.getVisibleMenuItems();
        // Export, undo and hashtags are never offered for this entry type.
        ids.remove(R.id.timeline_entry_export);
        ids.remove(R.id.timeline_entry_undo);
        ids.remove(R.id.timeline_entry_hashtags);
        return ids;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        com.galdetix.android.data.h dataItem = this.item.getContentHandler();
        // The handler gets the first chance at the click; only when it is not a listener or
        // returns false does the base class handle it.
        if ((dataItem instanceof PopupMenu.OnMenuItemClickListener) &&
                ((PopupMenu.OnMenuItemClickListener) dataItem).onMenuItemClick(item))
            return true;
        return super.onMenuItemClick(item);
    }

    /**
     * The title is set again after add, and the action view and provider objects are shared with
     * the source item rather than rebuilt.
     */
    private void copyMenuItem(MenuItem source, MenuItem target) {
        target.setTitle(source.getTitle());
        target.setIcon(source.getIcon());
        target.setEnabled(source.isEnabled());
        target.setIntent(source.getIntent());
        target.setActionView(source.getActionView());
        target.setActionProvider(source.getActionProvider());
        target.setCheckable(source.isCheckable());
        target.setChecked(source.isChecked());
        target.setTitleCondensed(source.getTitleCondensed());
    }
}
