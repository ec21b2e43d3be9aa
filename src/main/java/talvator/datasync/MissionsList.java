package talvator.datasync;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.galdetix.android.datasync.plugin.R;

public class MissionsList extends com.galdetix.android.contact.s {

    public static final String TAG = "DataSyncMissionsList";

    private final MissionsRoot rootContact = new MissionsRoot();
    private boolean visible = true;

    public MissionsList(Context context) {
        super(TAG, context.getString(R.string.feeds));
        super.t = "android.resource://" + context.getPackageName() + "/"
                + R.drawable.ic_menu_datasync_white;
    }

    @Override
    protected void refreshImpl() {

        List missions = new ArrayList<>();
        List<com.galdetix.android.contact.c> children = this.f(false);
        List<FeedContact> allMissions = new ArrayList<>(children.size());

        // Determine if all missions should be visible (filters the root item separately)
        boolean visibleAll = this.visible && this.filter.accept(
                this.rootContact);

        // Find mission contacts
        for (com.galdetix.android.contact.c child : children) {
            if (child instanceof FeedContact) {
                FeedContact feed = (FeedContact) child;
                feed.setVisible(visibleAll);
                allMissions.add(feed);
            }
        }

        // Filter missions items - if the root item fails, the children
        // should all fail, so don't bother
        if (!visibleAll) {
            // Reset the listener's contents if it is showing this list
            DataSyncUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (MissionsList.this.listener != null
                            && MissionsList.this.listener instanceof com.galdetix.android.contact.i
                            && ((com.galdetix.android.contact.i) listener).i() == MissionsList.this) {
                        com.galdetix.android.contact.i l = (com.galdetix.android.contact.i) listener;
                        l.a(com.galdetix.android.contact.n.a()
                                .b());
                    }
                }
            });
        } else {
            // Filter the remaining mission items
            for (FeedContact feed : allMissions) {
                if (feed.isDisplayable() && this.filter.accept(feed))
                    missions.add(feed);
            }

            // Sort the list
            com.galdetix.android.hierarchy.d.b sort = this.filter.sort;
            if (sort instanceof com.galdetix.android.hierarchy.d.a)
                ((com.galdetix.android.hierarchy.d.a) sort).a(missions);
            else if (sort instanceof com.galdetix.android.hierarchy.d.c)
                Collections.sort(missions, com.galdetix.android.hierarchy.b.t);
        }

        // Called in both branches. When hidden, the list is empty, so all feed children are
        // cleared.
        this.updateChildren(missions);
    }

    /**
     * Show or hide the mission feed items
     * @param visible True if visible
     */
    public boolean setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            this.refresh(this.filter);
            return true;
        }
        return false;
    }

    /**
     * Root contact group for all mission content
     * This is used to filter all missions at once
     */
    private static class MissionsRoot extends com.galdetix.android.contact.t {

        MissionsRoot() {
            super("");
        }
    }
}
