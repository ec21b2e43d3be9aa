/*
 * Sets up the DataSync plugin on the map and later tears it down. onCreate does the early work:
 * theme, utilities, the temp directory, the API and type registries, and the preference listener.
 * It also hands FeedDatabase a callback that runs once local feeds have loaded. That callback runs
 * initComponents, which builds and registers the managers, receivers, listeners, importers and
 * preference entry, then sets initialized. The initialized and destroyed flags are shared between
 * that callback and onDestroyImpl, which takes a short path when setup never ran. A separate check
 * warns, through a dialog, when location publication is off, and runs again whenever that setting
 * changes.
 */
package com.galdetix.android.datasync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import atak.core.akb;
import atak.core.an;
import atak.core.ao;

import talvator.datasync.AttachmentDetailHandler;
import talvator.datasync.ClientNames;
import talvator.datasync.CotImporter;
import talvator.datasync.DataContentHandler;
import talvator.datasync.DataSyncChatController;
import talvator.datasync.DataSyncCotListener;
import talvator.datasync.DataSyncMetrics;
import talvator.datasync.DataSyncNetworkManager;
import talvator.datasync.DataSyncPreferenceFragment;
import talvator.datasync.DataSyncSender;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.FeedDatabase;
import talvator.datasync.FeedDetailsExtraView;
import talvator.datasync.FeedFileHandlerFactory;
import talvator.datasync.FeedInviteManager;
import talvator.datasync.FeedRefresh;
import talvator.datasync.FeedRepository2;
import talvator.datasync.FeedSessionManager;
import talvator.datasync.FeedShare;
import talvator.datasync.FileChangeWatcher;
import talvator.datasync.GeofenceMissionHandler;
import talvator.datasync.ImageItemProvider;
import talvator.datasync.ImageMarkupImporter;
import talvator.datasync.ImportExportListener;
import talvator.datasync.JsonFeedImporter;
import talvator.datasync.JsonTypeRegistry;
import talvator.datasync.MessageSender;
import talvator.datasync.MissionApi;
import talvator.datasync.OfflinePublisher;
import talvator.datasync.ServerContactManager;
import talvator.datasync.ServerManager;
import talvator.datasync.ToolbarHandler;
import talvator.datasync.VideoDataSyncComponent;
import talvator.datasync.VideoThumbnailCapture;

import com.atak.plugins.impl.PluginLayoutInflater;
import com.galdetix.android.cotdetails.extras.b;
import com.galdetix.android.data.e;
import com.galdetix.android.datasync.contact.DataSyncContactReceiver;
import com.galdetix.android.datasync.plugin.DataSyncTool;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.AttachmentWatcher;
import com.galdetix.android.datasync.receiver.ChannelsReceiver;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.hierarchy.j;
import com.galdetix.android.importexport.ImportExportMapComponent;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.widgets.AbstractWidgetMapComponent;
import com.galdetix.app.preferences.ToolsPreferenceFragment;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main DataSync plugin map component
 */
public class DataSyncMapComponent
        extends AbstractWidgetMapComponent
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG =
            DataSyncMapComponent.class.getSimpleName();

    /**
     * Relative path under the tool area. With a '/' separator it is "tools/datasync", and
     * DATASYNC_INCOMING_DIR below becomes "tools/datasync/incoming".
     */
    public static final String DATASYNC_DIR = "tools" + File.separatorChar
            + "datasync";
    public static final String DATASYNC_INCOMING_DIR = DATASYNC_DIR
            + File.separatorChar + "incoming";
    /**
     * Resolved through FileSystemUtils.getItem. onCreate creates it and the full teardown path
     * deletes it, so nothing kept here survives a restart of the component.
     */
    public static final File TEMP_DIR = FileSystemUtils.getItem(DATASYNC_DIR
            + File.separator + "tmp");
    /** Parent of the per-feed working directories */
    public static final File CONTENT_DIR = FileSystemUtils.getItem(DATASYNC_DIR);

    /**
     * Both are kept from onCreate so onSharedPreferenceChanged, which gets no context of its own,
     * can rerun checkPublicationPreference, and so teardown can reach the preference object.
     */
    private Context context;
    private MapView mapView;

    private DataSyncMetrics sharingManager;
    private FeedShare feedOverlay;
    private FeedRefresh timelineOverlay;
    private FeedDetailsExtraView exportHandler;
    private FeedDatabase feedManager;
    private FeedInviteManager mapEventHandler;
    private FeedSessionManager sessionManager;
    private ToolbarHandler toolbarHandler;
    private ChannelsReceiver channelsReceiver;
    private JsonFeedImporter archiveHandler;
    private ImportExportListener importExportListener;
    private AttachmentWatcher attachmentDownloader;
    private ImageItemProvider cotHandler;
    /**
     * Filled with three entries in initComponents; each one is passed to
     * ImportExportMapComponent.a().b during full teardown.
     */
    private final List<ImageMarkupImporter> fileTypeImporters = new ArrayList<>();

    /**
     * Each entry is passed to ao.a().a in initComponents and to ao.a().b in onDestroyImpl; any
     * entry that is an akb is disposed first.
     */
    private final List<an> listeners = new ArrayList<>();
    /**
     * Each entry goes to com.galdetix.android.data.j.b().a in initComponents and to .b() in
     * teardown.
     */
    private final List<e> dataModules = new ArrayList<>();

    private VideoDataSyncComponent cotDispatcher;
    private ServerContactManager mapMenuHandler;
    private DataSyncSender contactMonitor;
    private DataSyncCotListener commsListener;

    private TimelineReceiver timelineReceiver;
    private DataSyncReceiver dataSyncReceiver;
    private DataSyncContactReceiver contactReceiver;

    private DataSyncNetworkManager missionOverlay;
    private OfflinePublisher fileCache;
    private com.galdetix.android.importfiles.http.a httpClient;

    /**
     * initialized is set only by the feed-load callback after initComponents returns and is
     * cleared at the start of full teardown; destroyed is set once and never cleared.
     */
    private boolean initialized;
    private boolean destroyed;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // timelineReceiver is only created in initComponents, so configuration changes that arrive
        // before local feeds finish loading are ignored.
        if (this.timelineReceiver != null)
            this.timelineReceiver.updateConfiguration(newConfig);
    }

    public DataSyncNetworkManager getMissionOverlay() {
        return this.missionOverlay;
    }

    public DataSyncReceiver getDataSyncReceiver() {
        return this.dataSyncReceiver;
    }

    public com.galdetix.android.importfiles.http.a getHttpClient() {
        return this.httpClient;
    }

    public TimelineReceiver getTimelineReceiver() {
        return this.timelineReceiver;
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    /** True until initComponents completes and again once destroyed */
    public boolean isDisabled() {
        return !this.initialized;
    }

    @Override
    public void onCreate(final Context context, final Intent intent,
            final MapView view) {

        super.onCreate(context, intent, view);

        // Set before any plugin layout is inflated here or in the components built later, so they
        // pick up the plugin theme.
        context.setTheme(R.style.AppTheme);

        this.mapView = view;
        this.context = context;

        // Runs before initComponents and the server listener thread, both of which call
        // DataSyncUtils (getLocalizedString, getServerManager).
        DataSyncUtils.initialize(this, view, context);

        // Make the temp directory
        if (!TEMP_DIR.mkdirs())
            Log.e(TAG, "could not make the temporary directory");

        // Paired with MissionApi.shutdown and JsonTypeRegistry.unregisterTypes, which both
        // teardown paths call.
        MissionApi.initialize(view, context);
        JsonTypeRegistry.registerTypes();
        // The instance obtained here is disposed only in the full teardown path.
        DataSyncChatController.getInstance(context);

        // Create UI components after feeds are loaded from the database
        final long startMillis = new CoordinatedTime().getMilliseconds();
        // The callback times the load against startMillis and then runs initComponents.
        // initialized is set only after initComponents returns, so isDisabled stays true for the
        // whole of setup.
        this.feedManager = new FeedDatabase(view, new Runnable() {
            @Override
            public void run() {
                long endMillis = new CoordinatedTime().getMilliseconds();
                Log.d(TAG, "Took " + (endMillis - startMillis)
                        + "ms to load local feeds");
                // If onDestroyImpl already ran its short path, running initComponents now would
                // register receivers and listeners that no later teardown removes, since destroyed
                // blocks a second onDestroyImpl.
                if (destroyed)
                    return;
                initComponents(view, context);
                initialized = true;
            }
        });

        // Passes this component, which implements OnSharedPreferenceChangeListener; both teardown
        // paths pass it to .b() on the same preference object.
        com.galdetix.android.preference.a.a(this.mapView.getContext())
                .a(this);

        // Runs right away and does not wait for feeds to load, so the warning can appear before
        // the rest of the plugin is ready.
        checkPublicationPreference(context, view);
    }

    /**
     * Builds every runtime component once local feeds are in the database. Each registration made
     * here has a matching removal in the full branch of onDestroyImpl, so anything added here must
     * be undone there as well.
     */
    private void initComponents(final MapView view, final Context context) {

        ClientNames.initialize();

        // The same repository instance is shared by the invite and session managers. setDatabase
        // attaches the FeedDatabase whose load callback invoked this method.
        FeedRepository2 feedRepo = FeedRepository2.getInstance();
        this.mapEventHandler = new FeedInviteManager(view, context, feedRepo);
        this.sessionManager = new FeedSessionManager(feedRepo);
        this.fileCache = new OfflinePublisher();
        this.missionOverlay = new DataSyncNetworkManager(view, context);

        this.channelsReceiver = new ChannelsReceiver();
        this.sharingManager = new DataSyncMetrics();

        feedRepo.setDatabase(this.feedManager);
        this.mapEventHandler.register();
        this.sessionManager.start();
        this.fileCache.reload();
        this.mapMenuHandler = new ServerContactManager(view);

        // Watches the "attachments" item; start here pairs with dispose in teardown, as does the
        // FileChangeWatcher singleton on the next line.
        this.attachmentDownloader = new AttachmentWatcher(view,
                FileSystemUtils.getItem("attachments"));
        this.attachmentDownloader.start();
        FileChangeWatcher.getInstance().start();

        // Initialize timeline UI view
        this.timelineReceiver = new TimelineReceiver(view, context,
                this.m());
        this.timelineOverlay = new FeedRefresh(view, context,
                this.timelineReceiver);
        view.getMapOverlayManager().g(this.timelineOverlay);
        this.feedOverlay = new FeedShare(view, context);
        j.a(FeedRefresh.class,
                this.feedOverlay);
        this.timelineReceiver.init(this.timelineOverlay);

        // Each broadcast receiver registered through registerReceiver here is unregistered and
        // disposed in onDestroyImpl, guarded by a null check.
        this.dataSyncReceiver = new DataSyncReceiver(view, context);
        this.registerReceiver(context, this.dataSyncReceiver,
                DataSyncReceiver.createIntentFilter());

        this.listeners.add(new AttachmentDetailHandler());

        // Listen for geofenced missions
        this.listeners.add(new GeofenceMissionHandler(view, context));

        // Register local model listeners
        for (an l : this.listeners)
            ao.a().a(l);

        this.cotDispatcher = new VideoDataSyncComponent(view);

        // Contact handling
        this.contactMonitor = new DataSyncSender(view, context);
        // The same contactMonitor instance is handed to DataSyncContactReceiver, so the receiver
        // and this registration share one sender.
        com.galdetix.android.data.j.b().a(this.contactMonitor);
        this.contactReceiver = new DataSyncContactReceiver(context,
                this.contactMonitor);
        this.registerReceiver(context, this.contactReceiver,
                this.contactReceiver.createIntentFilter());

        // Intercept CoT events received via the comm manager
        this.commsListener = new DataSyncCotListener(view);
        // commsListener is passed to .a() here and to .b() in teardown.
        CommsMapComponent.c()
                .a(this.commsListener);

        // Add an entry to the preference menu
        ToolsPreferenceFragment.b(
                new ToolsPreferenceFragment.a(
                        DataSyncUtils.getLocalizedString(R.string.datasync_prefs),
                        DataSyncUtils.getLocalizedString(
                                R.string.datasync_prefs_adjust),
                        "datasyncPreference",
                        context.getDrawable(R.drawable.ic_menu_datasync_white),
                        new DataSyncPreferenceFragment(context)));

        // Register import/export handlers
        this.importExportListener = new ImportExportListener();
        ImportExportMapComponent.a()
                .a(this.importExportListener);
        this.archiveHandler = new JsonFeedImporter();
        ImportExportMapComponent.a()
                .a(this.archiveHandler);

        this.toolbarHandler = new ToolbarHandler(view, context);

        // Sends a conference-list request intent once at setup; no reply is handled in this class.
        AtakBroadcast.a().a(
                new Intent(
                        "com.galdetix.android.takchat.api.REQUEST_CONFERENCE_LIST"));

        // Register plugin tool
        DataSyncTool tool = DataSyncTool.getInstance();
        // A missing tool instance is only logged, and setup continues without it.
        if (tool != null)
            tool.register();
        else
            Log.w(TAG, "Failed to register plugin tool");

        // Import NITF files
        this.fileTypeImporters.add(new ImageMarkupImporter(context, ".ntf"));
        this.fileTypeImporters.add(new ImageMarkupImporter(context, ".nitf"));
        this.fileTypeImporters.add(new ImageMarkupImporter(context, ".nsf"));
        for (ImageMarkupImporter fti : this.fileTypeImporters)
            ImportExportMapComponent.a()
                    .a(fti);

        this.cotHandler = new ImageItemProvider(view, context);
        com.galdetix.android.data.j.b().a(this.cotHandler);

        this.exportHandler = new FeedDetailsExtraView(view, context);
        b.a()
                .a(this.exportHandler);

        // Adds data module handlers
        this.dataModules.add(new FeedFileHandlerFactory(this.archiveHandler));
        this.dataModules.add(new DataContentHandler());
        for (e m : this.dataModules)
            com.galdetix.android.data.j.b().a(m);

        // Teardown calls d() on this client.
        this.httpClient = new com.galdetix.android.importfiles.http.a(
                view.getContext(),
                1536);

        // Initialize the server listener on a background thread
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ServerManager serv = DataSyncUtils.getServerManager();
                if (serv != null)
                    serv.startListener();
            }
        }, "DataSync-InitServerListener");
        // The thread is not kept, so nothing in this class joins or stops it during teardown.
        t.start();
    }

    /**
     * Shows the publication warning only when "dispatchLocationCotExternal" reads false (default
     * true) and "atak.hint.datasync-contact-warning" reads false (default false). For example,
     * with publication off and the hint never set, the dialog appears. The check runs inside the
     * Runnable given to view.b.
     */
    private static void checkPublicationPreference(final Context context,
            MapView view) {
        // Warn the user when contact publication is disabled
        view.b(new Runnable() {
            @Override
            public void run() {
                com.galdetix.android.preference.a prefs = com.galdetix.android.preference.a
                        .a(
                                view.getContext());
                boolean nagDisabled = prefs
                        .a(
                                "atak.hint.datasync-contact-warning",
                                false);
                boolean locationEnabled = prefs
                        .a(
                                "dispatchLocationCotExternal",
                                true);
                if (!locationEnabled && !nagDisabled) {
                    AlertDialog.Builder b = new AlertDialog.Builder(
                            view.getContext());
                    b.setTitle(context.getString(
                            R.string.contact_information_publication_disabled));
                    View v = PluginLayoutInflater.inflate(context,
                            R.layout.sa_message);
                    final RadioGroup group = v
                            .findViewById(R.id.choices);
                    final CheckBox dontShowAgain = v
                            .findViewById(R.id.dont_show_again);
                    b.setView(v);
                    // Not cancelable, so the only way out is OK, and that always writes the "don't
                    // show again" flag.
                    b.setCancelable(false);
                    b.setPositiveButton(context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int w) {
                                    // "Off" leaves both settings unchanged. "On hidden" sets
                                    // external publication and hidden to true. "On full" sets
                                    // external publication true and hidden false. With no button
                                    // checked the id is -1, which matches no case, so only the
                                    // hint flag is saved.
                                    switch (group.getCheckedRadioButtonId()) {
                                        // Off -- no change
                                        case R.id.publication_off:
                                            break;
                                        // On -- hidden
                                        case R.id.publication_on_hidden:
                                            prefs.a(
                                                    "dispatchLocationCotExternal",
                                                    Boolean.TRUE);
                                            prefs.a(
                                                    "dispatchLocationHidden",
                                                    Boolean.TRUE);
                                            break;
                                        // On -- full
                                        case R.id.publication_on_full:
                                            prefs.a(
                                                    "dispatchLocationCotExternal",
                                                    Boolean.TRUE);
                                            prefs.a(
                                                    "dispatchLocationHidden",
                                                    Boolean.FALSE);
                                            break;
                                    }
                                    // Saved whatever the choice; an unticked box stores false, so
                                    // the warning can show again at the next check.
                                    prefs.a(
                                            "atak.hint.datasync-contact-warning",
                                            Boolean.valueOf(dontShowAgain.isChecked()));
                                }
                            });
                    AlertDialog nag = b.create();
                    nag.show();
                    com.galdetix.android.gui.b
                            .a(nag, 0.95, 0.95);
                }
            }
        });
    }

    @Override
    protected void a(Context context,
            Intent intent, MapView view) {
    }

    @Override
    protected void a(Context context,
            MapView view) {

    }

    @Override
    public void onPause(final Context context, final MapView view) {
    }

    @Override
    public void onResume(final Context context, final MapView view) {
    }

    @Override
    public void onStart(final Context context, final MapView view) {
    }

    @Override
    public void onStop(final Context context, final MapView view) {
    }

    /**
     * destroyed is set before the initialized check, so isDestroyed is true even if feeds never
     * finished loading. A second call returns early.
     */
    @Override
    protected void onDestroyImpl(Context context, MapView view) {
        if (this.destroyed)
            return;
        this.destroyed = true;
        // feedManager, the preference registration, the type registry and MissionApi all come from
        // onCreate, so when the load callback never ran only those are undone. Every component
        // built in initComponents is null at this point.
        if (!this.initialized) {
            com.galdetix.android.preference.a.a(this.mapView.getContext())
                    .b(this);
            JsonTypeRegistry.unregisterTypes();
            this.feedManager.dispose();
            MissionApi.shutdown();
            super.onDestroyImpl(context, view);
            return;
        }
        // Cleared before any disposal, so isDisabled already reports true while the rest of
        // teardown runs.
        this.initialized = false;

        ClientNames.shutdown();
        com.galdetix.android.preference.a.a(this.mapView.getContext())
                .b(this);

        JsonTypeRegistry.unregisterTypes();
        DataSyncChatController.getInstance(context).dispose();
        CotImporter.getInstance().dispose();
        VideoThumbnailCapture.getInstance().dispose();
        MessageSender.shutdown();

        // Dispose local model listeners
        for (an l : this.listeners) {
            // akb instances are disposed before their removal call; other listeners are only
            // removed.
            if (l instanceof akb)
                ((akb) l).dispose();
            ao.a().b(l);
        }

        if (this.contactMonitor != null) {
            this.contactMonitor.dispose();
            com.galdetix.android.data.j.b().b(this.contactMonitor);
        }

        if (this.timelineOverlay != null) {
            this.timelineOverlay.dispose();
            view.getMapOverlayManager().h(this.timelineOverlay);
        }

        if (this.timelineReceiver != null) {
            this.unregisterReceiver(context, this.timelineReceiver);
            this.timelineReceiver.dispose();
        }

        if (this.contactReceiver != null) {
            this.unregisterReceiver(context, this.contactReceiver);
            this.contactReceiver.dispose();
        }

        if (this.dataSyncReceiver != null) {
            this.unregisterReceiver(context, this.dataSyncReceiver);
            this.dataSyncReceiver.dispose();
        }

        if (this.missionOverlay != null)
            this.missionOverlay.dispose();

        if (this.sharingManager != null)
            this.sharingManager.dispose();

        if (this.mapMenuHandler != null)
            this.mapMenuHandler.dispose();

        if (this.channelsReceiver != null)
            this.channelsReceiver.dispose();

        if (this.cotDispatcher != null)
            this.cotDispatcher.dispose();

        // toolbarHandler and the calls below are not null-checked, because reaching this branch
        // means initComponents finished and assigned them.
        this.toolbarHandler.dispose();

        CommsMapComponent.c()
                .b(this.commsListener);
        ImportExportMapComponent.a()
                .b(this.importExportListener);
        ImportExportMapComponent.a()
                .b(this.archiveHandler);
        for (ImageMarkupImporter fti : this.fileTypeImporters)
            ImportExportMapComponent.a()
                    .b(fti);

        for (e m : this.dataModules)
            com.galdetix.android.data.j.b().b(m);

        ToolsPreferenceFragment.a("datasyncPreference");

        // Deleted here and recreated by the next onCreate.
        FileSystemUtils.delete(TEMP_DIR);
        this.attachmentDownloader.dispose();
        FileChangeWatcher.getInstance().dispose();
        this.httpClient.d();

        com.galdetix.android.data.j.b().b(this.cotHandler);
        b.a()
                .c(this.exportHandler);
        // Mirrors the two-argument j.a call in initComponents that passed FeedRefresh.class with
        // feedOverlay.
        j.a(FeedRefresh.class);

        this.fileCache.dispose();

        this.sessionManager.dispose();
        // Disposed after sessionManager, which was built on the repository that holds this
        // database.
        this.feedManager.dispose();
        MissionApi.shutdown();

        // Called last in this path, after all plugin state has been released.
        super.onDestroyImpl(context, view);
    }

    // Re-check the publication warning whenever the publication setting changes
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            @Nullable String s) {
        // Clearing the hint flag lets the warning show again. Suppose a user ticked "don't show
        // again" and later turns publication off: the flag is removed, the check reads false for
        // it, and the dialog appears. The removal itself triggers a callback for the hint key, but
        // that key fails this test, so it cannot loop.
        if (s != null && s.equals("dispatchLocationCotExternal")) {
            sharedPreferences.edit()
                    .remove("atak.hint.datasync-contact-warning").apply();
            checkPublicationPreference(this.context, this.mapView);
        }
    }
}
