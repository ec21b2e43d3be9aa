/*
 * Receives feed change notifications and splits them into two paths in dispatch. Plugin feed
 * events only update the sync config; every other notification goes through handleNotification and
 * then to the base listener. handleNotification ignores notifications that have no feed or whose
 * feed.f is not "public". It handles creation, deletion and role types for any such feed, and acts
 * on log, change and task types only for feeds subscribed on the server. The work itself is passed
 * to the sync manager, LocalContentManager, MessageSender and dialogs, and nothing is kept between
 * calls.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.log.Log;

import java.util.List;

/**
 * Handles mission notifications received over CoT before passing
 * the events on to the base listener.
 */
public class DataSyncCotEventProcessor extends FeedNotificationListener {
	
    private static final String TAG6 = "DataSyncCotEventProcessor";
    
    public DataSyncCotEventProcessor(MapView mapView) {
        super(mapView);
    }
    
    private void handleNotification(final CotFeedChange t) {
    
        final Feed feed = t.getFeed();
        final String type = t.getType();
        if (feed == null) {
            Log.d(TAG6, "Feed missing for notification: " + type);
            return;
        }
        
        // Any value other than exactly "public" in feed.f, including null, ends processing here,
        // though dispatch still passes the notification to the base listener.
        if (!"public".equals(feed.f))
            return;
        
        String feedName = feed.getName();
        // The server URL fills the description argument of the created and deleted messages.
        String feedDescription = feed.getServerUrl();
        
        Log.d(TAG6, "Notification received: " + type);
        
        switch (type) {
            case "t-x-m-c-m": {
                DataSyncUtils.getSyncManager().refreshFeed(feed, type);
                break;
            }
            case "t-x-m-n": {
                // a feed was created
                MessageSender.sendNotification(feed.getUid(), DataSyncUtils.getLocalizedString(R.string.mn_created_mission, feedName),
                        DataSyncUtils.getLocalizedString(R.string.mn_created_mission_msg, feedName, feedDescription));
                
                // notify mission manager
                DataSyncUtils.getSyncManager().refreshFeed(feed, type);
                
                break;
            }
            // For deletions the notification is keyed by the server URL instead of the feed UID
            // used for creation.
            case "t-x-m-d": {
                // a feed was deleted
                MessageSender.sendNotification(feedDescription, DataSyncUtils.getLocalizedString(R.string.mn_deleted_mission, feedName),
                            DataSyncUtils.getLocalizedString(R.string.mn_deleted_mission_msg, feedName, feedDescription));
                
                // clean up the local data of the deleted mission
                DataSyncUtils.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Runs through DataSyncUtils.postRunnable instead of inline; feed is
                        // declared final so the runnable can capture it.
                        LocalContentManager.onMissionDeleted(feed, null);
                    }
                });
                break;
            }
            case "t-x-m-r": {
                // The cast assumes every notification of this type is a FeedRoleEntry; any other
                // class throws ClassCastException.
                FeedRoleEntry roleEntry = (FeedRoleEntry)t;
        
                // A REMOVED role deletes the local copy; any other role shows a dialog only when
                // SubscriptionUtils reports it as changed.
                if (roleEntry.getRole() == MissionRole.REMOVED) {
                    // removed from the mission - remove locally
                    LocalContentManager.removeMissionLocal(feed, true);
                } else if (SubscriptionUtils.roleChanged(feed, roleEntry.getRole())) {
                    // role changed
                    UserRoleDialog.showRoleChangedDialog(feed, roleEntry.getRole());
                }
                 
                break;
            }
            default: {
                // Every remaining type, known or not, is skipped for feeds not subscribed on the
                // server, and types the inner switch does not match pass through without action.
                if (!feed.isSubscribedOnServer()) {
                    break;
                }
                
                switch (type) {
                    // A failed log query is only logged, with no retry.
                    case "t-x-m-c-l": {
                        // query the mission logs
                        if (!DataSyncUtils.getSyncManager().queryLogs(feed, feed.Y()))
                            Log.w(TAG6, "Failed to query logs: " + feedName);
                        break;
                    }
                    case "t-x-m-c-e":
                    case "t-x-m-c": {
                        // mission changes
                        List<FeedChange> changes = ((FeedChangesNotification)t).getChanges();
                        
                        // An empty list falls back to a full server query. Otherwise feed.i1()
                        // runs, the changes are applied to the feed and listeners are notified
                        // before the sync manager processes the same list.
                        if (!changes.isEmpty()) {
                            Log.d(TAG6, "Processed CoT changes count: " + changes.size());
                            // apply the changes to the feed, then notify the manager
                            feed.i1();
                            feed.c(changes, true);
                            feed.notifyUpdate();
                            DataSyncUtils.getSyncManager().processChanges(feed, changes, false);
                        } else {
                            Log.w(TAG6, "Could not process event MissionChanges, querying server...");
                            DataSyncUtils.getSyncManager().queryServer(feed, feed.isSubscribedOnServer(), false);
                        }
                        break;
                    }
                    case "t-x-m-c-k-c":
                    case "t-x-m-c-k-u": {
                        FeedEventTask event = (FeedEventTask)t;
                        // The event's task becomes the hashtags of its extra, and notifyUpdate
                        // publishes the change; no server request is made here.
                        event.getExtra().setHashtags(event.getTask());
                        feed.notifyUpdate();
                        
                        break;
                    }
                    case "t-x-m-c-k": {
                        DataSyncUtils.getSyncManager().refreshFeed(feed, type);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    @Override
    protected void dispatch(CotFeedChange t) {
    
        // While the map component is disabled, every notification is dropped, including the pass
        // to the base listener.
        if (DataSyncUtils.mapComponent.isDisabled())
            return;
    
        if (t instanceof PluginFeedEvent) {
            List<Feed> feeds = ((PluginFeedEvent)t).getFeeds();
            CotEvent ev = t.getEvent();
            
            // Plugin feed events are recorded against every listed feed under the event's UID and
            // never reach handleNotification or the base listener.
            for (Feed f : feeds)
                DataSyncUtils.getSyncConfig().updateItem(f, ev.getUID(), false);
        } else {
            handleNotification(t);
            super.dispatch(t);
        }
    }
}
