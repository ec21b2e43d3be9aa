/*
 * Presents one feed's files in an image grid inside a hierarchy list, with search, multi-select
 * actions and an add-item menu. The constructor takes the feed from the parent FeedListItem and
 * builds the ImageGalleryAdapter. getCustomLayout inflates and wires the layout once, and
 * updateViews then sets visibility from the adapter's state on every call. getItems returns
 * nothing until setItemsSource is called. Search, selection and the directory handling in c all
 * act through the shared adapter and the search field.
 */
package talvator.datasync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import atak.core.fz;

import com.galdetix.android.datasync.receiver.FileActivityReceiver;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;

import com.galdetix.android.datasync.plugin.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryListItem extends fz implements
        View.OnClickListener, com.galdetix.android.hierarchy.f {
    private static final String TAG = "MissionGalleryHierarchyListItem";
    /**
     * viewContext comes from the map view and is used for system services; context is used for
     * resource strings.
     */
    private final Context viewContext, context;
    private final FeedListItem hierarchy;
    /**
     * Set through setItemsSource; until then, getItems returns null.
     */
    private ItemsSource itemsSource;
    private String title;
    private final MapView mapView;
    private final Feed feed;
    private final ImageGalleryAdapter adapter;
    /**
     * These widgets are null until getCustomLayout first runs. updateViews and the search checks
     * in c rely on that call having happened.
     */
    private View galleryView, gridLoader, gridView, noItemsMsg;
    private View navBar, galleryActionsLayout;
    private ImageButton importPicButton, multiSelectButton, searchButton;
    private TextView missionNameText;
    private EditText searchText;
    public GalleryListItem(MapView mapView, Context context, FeedListItem hierarchy) {
        this.mapView = mapView;
        this.viewContext = mapView.getContext();
        this.context = context;
        this.hierarchy = hierarchy;
        this.feed = hierarchy.getFeed();
        adapter = new ImageGalleryAdapter(mapView, context, hierarchy, this);
    }
    /**
     * Empty; c still calls it when a directory event is not consumed by search or multi-select.
     */
    public void dispose() {
    }
    @Override
    public int getDescendantCount() {
        return 0;
    }

    public boolean a(com.galdetix.android.hierarchy.b item) {
        return false;
    }

    @Override
    public String getTitle() {
        return title;
    }
    @Override
    public String getUID() {
        // The UID is the localized gallery string, so it is the same for every feed's gallery
        // item.
        return context.getString(R.string.gallery);
    }
    @Override
    public Object getUserObject() {
        return null;
    }
    public boolean hideIfEmpty() {
        return true;
    }

    @Override
    public boolean isChildSupported() {
        return true;
    }
    public void b(com.galdetix.android.hierarchy.b item, boolean checked) {
    }
    /**
     * For a directory event, it unwinds one level at a time. An open search is closed through the
     * search button, then an active multi-select is finished, and only after that is dispose
     * called and false returned. Non-directory events return false without any change.
     */
    public boolean c(com.galdetix.android.hierarchy.b item,
            boolean directory) {
        if (directory) {
            if (searchText.getVisibility() == View.VISIBLE) {
                searchButton.performClick();
                return true;
            }
            if (adapter.isMultiSelect()) {
                adapter.finishMultiSelect(true);
                return true;
            }
            dispose();
        }
        return false;
    }
    /**
     * Clears the selected flag on every image file of the feed, whatever item or state is passed.
     * The feed and listeners are notified only when some setSelected call reports a change, and
     * the method always returns false.
     */
    public boolean a(com.galdetix.android.hierarchy.b item, boolean state) {
        boolean updated = false;
        for (com.galdetix.android.missionapi.model.json.FileContent t : feed.getFiles()) {
            if (t.isImage()) {
                updated |= ((ChangeData)t).setSelected(false);
            }
        }
        if (updated) {
            feed.notifyUpdate();
            DataSyncUtils.triggerNotify();
        }
        return false;
    }
    /**
     * Returns null, not an empty list, until an items source has been set. Only the files on this
     * device are returned: the gallery shows files.
     */
    public List<com.galdetix.android.missionapi.model.json.FileContent> getItems() {
        if (itemsSource == null)
            return null;
        List<com.galdetix.android.missionapi.model.json.FileContent> items = new ArrayList<>();
        for (com.galdetix.android.missionapi.model.json.FileContent f : itemsSource.getItems())
            if (f.isDownloaded())
                items.add(f);
        return items;
    }
    void setItemsSource(ItemsSource itemsSource) {
        this.itemsSource = itemsSource;
    }
    void setTitle(String title) {
        this.title = title;
    }
    public View getCustomLayout() {
        // Inflation and listener wiring happen once; later calls reuse galleryView and only rerun
        // updateViews.
        if (galleryView == null) {
            galleryView = DataSyncUtils.inflateViewInGroup(R.layout.datasync_gallery_view,
                    mapView);
            navBar = galleryView.findViewById(R.id.navbar);
            navBar.setOnClickListener(this);
            missionNameText = galleryView.findViewById(R.id.mission_name);
            galleryActionsLayout = galleryView
                    .findViewById(R.id.gallery_actions_layout);
            importPicButton = galleryView.findViewById(R.id.import_pic);
            importPicButton.setOnClickListener(this);
            multiSelectButton = galleryView.findViewById(R.id.multiselect);
            multiSelectButton.setOnClickListener(this);
            gridView = galleryView.findViewById(R.id.gridView);
            gridLoader = galleryView.findViewById(R.id.gridLoader);
            noItemsMsg = galleryView.findViewById(R.id.no_items_msg);
            adapter.setupViews(galleryView);
            GridView gv = galleryView.findViewById(R.id.gridImages);
            gv.setAdapter(adapter);
            // Plain clicks go to the listener the adapter supplies; long clicks are handled here.
            gv.setOnItemClickListener(((com.galdetix.android.image.i)adapter).b());
            gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    ImageGalleryAdapter.GalleryFileItem galleryItem = (ImageGalleryAdapter.GalleryFileItem)
                            adapter.getItem(position);
                    // When ItemLookup yields an action for the pressed file's feed entry, c is
                    // called on it and the press is consumed. Otherwise false is returned, and the
                    // grid treats the long press as unhandled.
                    ItemAction a = (ItemAction)
                            ItemLookup.create(hierarchy, galleryItem.feedEntry);
                    if (a != null) {
                        a.c();
                        return true;
                    }
                    return false;
                }
            });
            searchButton = galleryView.findViewById(R.id.search_btn);
            searchButton.setOnClickListener(this);
            searchText = galleryView.findViewById(R.id.search_txt);
            searchText.setFocusable(true);
            // The field is cleared before the watcher is attached, so this reset triggers no
            // filtering.
            searchText.setText("");
            searchText.addTextChangedListener(new com.galdetix.android.util.e() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Filtering only while the field is visible stops the text reset done when
                    // search closes from installing a filter for an empty string.
                    if (adapter != null &&
                            searchText.getVisibility() == View.VISIBLE) {
                        ((com.galdetix.android.image.i)adapter).a(
                            new SearchFilter(s.toString()));
                        adapter.refreshGallery();
                    }
                }
            });
            searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    InputMethodManager mgr = (InputMethodManager)
                            viewContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The soft keyboard follows focus: it is shown when the field gains focus and
                    // hidden when it loses it.
                    if (hasFocus)
                        mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    else mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
            galleryView.findViewById(R.id.close).setOnClickListener(this);
        }
        updateViews();
        return galleryView;
    }
    /**
     * Requires getCustomLayout to have created the widgets. While multi-select is active, the
     * import and multi-select buttons are hidden.
     */
    public void updateViews() {
        missionNameText.setText(feed.getName());
        setViewsVisible(!adapter.isMultiSelect(), multiSelectButton,
                importPicButton);
        // -1 means the item count is still loading
        int count = adapter.getTotalCount();
        // With count 0 only the empty message shows; with -1 the grid and its loader show
        // together; with 5 the grid shows alone.
        setViewsVisible(count == 0, noItemsMsg);
        setViewsVisible(count == -1 || count > 0, gridView);
        setViewsVisible(count == -1, gridLoader);
    }
    private void setViewsVisible(boolean visible, View... views) {
        for (View v : views)
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The nav bar passes the click to the hierarchy listener, if one is set.
        if (id == R.id.navbar) {
            com.galdetix.android.hierarchy.b hl = hierarchy.getHierarchyListener();
            if (hl != null)
                hl.s();
        } else if (id == R.id.import_pic) {
            showAddItemDialog();
        } else if (id == R.id.multiselect) {
            showMultiSelectDialog();
        } else if (id == R.id.search_btn) {
            // Search is a toggle. Opening it hides the nav bar and action row and focuses the
            // field; closing it restores them.
            boolean show = searchText.getVisibility() != View.VISIBLE;
            searchText.setVisibility(show ? View.VISIBLE : View.GONE);
            navBar.setVisibility(show ? View.GONE : View.VISIBLE);
            galleryActionsLayout
                    .setVisibility(show ? View.GONE : View.VISIBLE);
            // The field is hidden before its text is cleared, so the watcher ignores this change.
            // The search filter is then removed by class, and the gallery is refreshed without it.
            if (!show) {
                searchText.clearFocus();
                searchText.setText("");
                ((com.galdetix.android.image.i)adapter).a(SearchFilter.class);
                adapter.refreshGallery();
            } else
                searchText.requestFocus();
        } else if (id == R.id.close) {
            // Close is sent as a broadcast of the hierarchy close action rather than handled by a
            // direct call.
            AtakBroadcast
                    .a()
                    .a(
                            new Intent(
                                    "com.galdetix.android.maps.CLOSE_HIERARCHY"));
        }
    }
    public void refreshImpl() {
        if (adapter != null)
            adapter.refreshItems();
    }
    private void showMultiSelectDialog() {
        com.galdetix.android.gui.l b = new com.galdetix.android.gui.l(mapView,
                context);
        // Options are added in GalleryAction.values() order, so the clicked position maps straight
        // back to the action at that index.
        for (GalleryAction action : GalleryAction.values())
            b.a(action.iconId,
                    action.textId);
        b.a(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Android's dialog button constants are negative, so only row positions, starting
                // at 0, select an action.
                if (which < 0)
                    return;
                GalleryAction action = GalleryAction.values()[which];
                adapter.enterSelectMode(action);
            }
        });
        b.a(R.string.select_action,
                R.string.select_action_msg, true);
    }
    private void showAddItemDialog() {
        // Stops with a toast when hasPermission(2) is false for the feed.
        if (!feed.hasPermission(2)) {
            DataSyncUtils
                    .showToastResource(R.string.add_item_no_permission);
            return;
        }

        // The five entries are added in the order the click handler's which values expect: 0
        // camera, 1 image, 2 video, 3 local file and 4 choose app.
        com.galdetix.android.gui.l b = new com.galdetix.android.gui.l(mapView,
                context);
        b.a(R.drawable.ic_quickpic,
                R.string.camera);
        b.a(R.drawable.ic_view_image,
                R.string.image);
        b.a(R.drawable.ic_video_alias,
                R.string.video);
        b.a(R.drawable.ic_download,
                R.string.local_file);
        b.a(R.drawable.ic_app,
                R.string.choose_app);
        b.a(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new receiver is built for each choice, tied to this feed and its provider.
                FileActivityReceiver receiver = new FileActivityReceiver(
                        mapView, feed, feed.getProvider());
                if (which == 0) {
                    receiver.startCameraCapture();
                } else if (which == 1) {
                    receiver.startContentPicker("image/*",
                            R.string.install_gallery);
                } else if (which == 2) {
                    receiver.startContentPicker("video/*",
                            R.string.install_gallery2);
                } else if (which == 3) {
                    // Local files go through the import browser instead of the receiver.
                    ImportUi.showBrowserFromMapView(true, feed.getProvider());
                } else if (which == 4) {
                    // Accepts any MIME type, so another app can supply the file.
                    receiver.startContentPicker("*/*",
                            R.string.install_browser);
                }
            }
        });
        b.a(R.string.add_image,
                R.string.select_import_method, true);
    }
    /**
     * Supplies the full file list, which getItems filters down to downloaded files.
     */
    public interface ItemsSource {
        List<com.galdetix.android.missionapi.model.json.FileContent> getItems();
    }
}
