/*
 * Represents one feed change log entry in a hierarchy list and decides what tapping it does. b()
 * first calls feedChange.v(false), then hands off to the list item of the changed data when that
 * data is valid, and otherwise opens the change details. c() and the actions button open a chooser
 * whose selection comes back through onItemSelected. Each action builds a new
 * FeedChangeUndoHandler for the feed and the change.
 */
package talvator.datasync;

import android.view.View;

import atak.core.fl;
import atak.core.fm;
import atak.core.gd;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.FeedChange;

import java.util.ArrayList;
import java.util.List;

public class FeedChangeHierarchyListItem extends FeedListItem3 implements View.OnClickListener, gd, fm, fl, ItemChooser.SelectionListener {

    private static final String TAG = "FeedChangeHierarchyListItem";
    
    private final FeedChange feedChange;
    private final FeedListItem host;
    
    public FeedChangeHierarchyListItem(FeedChange c, FeedListItem host) {
        super(host.getFeed(), c);
        this.feedChange = c;
        this.host = host;
    }
    
    private void showActionsMenu() {
        ChangeData data = getDataItem();
        List<ItemChooser.ActionItem> currentChoices = new ArrayList<>();
        
        // details
        currentChoices.add(new ItemChooser.ActionItem(R.string.view_details,
                R.drawable.ic_details));
        
        // undo
        if (data != null && !data.isDeleted()) {
            // Undo is offered only when the changed data exists and is not marked deleted, while
            // the details entry is always listed.
            currentChoices.add(new ItemChooser.ActionItem(R.string.undo, 
                    R.drawable.ic_undo));
        }

        ItemChooser.showList(this, currentChoices);
    }
    
    @Override
    public void onItemSelected(int index) {
        // index is compared against the string resource ids used to build the chooser entries, so
        // those ids double as action keys.
        if (index == R.string.view_details) {
            new FeedChangeUndoHandler(super.feed, feedChange).showChangeDetails();
        } else if (index == R.string.undo) {
            new FeedChangeUndoHandler(super.feed, feedChange).showUndoDialog();
        }
    }
    
    @Override
    public boolean b() {
        boolean retval = feedChange.v(false);
        ChangeData data = getDataItem();
        if (data != null && data.isValid()) {
            
            // delegate to the list item of the changed data
            com.galdetix.android.hierarchy.d item = ItemLookup.create(host, data);
            // If the looked-up item does not implement fl, the result of feedChange.v(false) is
            // returned unchanged.
            if (!(item instanceof fl))
                return retval;
            
            retval = ((fl)item).b();
        } else {
            // Null or invalid data cannot be delegated, so the details dialog opens and the click
            // counts as handled.
            new FeedChangeUndoHandler(super.feed, feedChange).showChangeDetails();
            return true;
        }
        
        return retval;
    }
    
    @Override
    public boolean c() {
        // show the actions menu
        showActionsMenu();
        return true;
    }
    
    @Override
    public ChangeData getDataItem() {
        return feedChange.getContent();
    }
    
    @Override
    public am getMapItem() {
        ChangeData data = getDataItem();
        // Only map item content has a map item; every other data type, and null, yields null.
        if (data instanceof com.galdetix.android.missionapi.model.json.MapItemContent)
            return ((com.galdetix.android.missionapi.model.json.MapItemContent)data).getMapItem();
        return null;
    }

    public String getUid() {
        // The UID reported for this item is the change's name, not its content UID.
        return feedChange.getName();
    }
    
    public FeedChange getChange() {
        return feedChange;
    }
    
    /**
    * Whether the feed's change for the referenced content removed that content.
    **/
    public boolean isContentRemoved() {
        boolean retval = false;
        
        // Looks up the log entry for this change's content UID; when there is no entry the result
        // stays false.
        FeedChange feedChangeForRef = super.feed.changeLog.m(this.feedChange.getContentUid());
        if (feedChangeForRef != null)
            retval = feedChangeForRef.getChangeType() == FeedChange.ChangeType.REMOVE_CONTENT;
        
        return retval;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        
        // Clicks on any other view using this listener are ignored.
        if (id == R.id.actions) {
            showActionsMenu();
        }
    }
}
