/*
 * Map overlay panel showing the current timeline entry's icon and title, with timeline, overflow
 * and close buttons and a popup menu inflated from `R.menu.timeline_entry`. `setFeed` stores the
 * feed and entry model and shows only the menu items the model lists as visible. `a_` registers
 * with the map, refreshes the visuals and closes the menu on hide. `lastInteractionTime` is shared
 * state: clicks, showing and menu toggles set it to the current time, and `checkTimeout`, called
 * from outside, fades and hides the panel after 15 seconds without interaction. Menu clicks reach
 * the model through each text widget's name, which holds its index in `menuItems`.
 */
package talvator.datasync;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import atak.core.ft;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.dropdown.DropDownManager;
import com.galdetix.android.maps.MapTextFormat;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.aj;
import com.galdetix.android.menu.MapMenuReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.widgets.aa;
import com.galdetix.android.widgets.ae;
import com.galdetix.android.widgets.j;
import com.galdetix.android.widgets.p;
import com.galdetix.android.widgets.q;
import com.galdetix.android.widgets.s;
import com.galdetix.android.widgets.v;
import com.galdetix.android.widgets.y;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.assets.Icon;
import com.galdetix.map.GaldeTixView;
import com.galdetix.map.opengl.GLRenderGlobals;

import java.util.List;
import java.util.Set;

public class TimelineWidget extends q implements
        s.h,
        s.b, View.OnKeyListener {

    private static final String TAG = "TimelineWidget";

    private final MapView mapView;
    private final Context viewContext, iconContext;
    private final j iconWidget;
    private final ae titleText;
    private final v timelineButton, overflowButton, closeButton;
    private final q overflowMenu;
    /**
     * Slot i holds the i-th inflated item. A slot stays null if `menu.getItem` returned null, so
     * readers check for null.
     */
    private final MenuItem[] menuItems;

    /**
     * Lets `a_` call `mapView.a(this)` and `mapView.b(this)` only on a real change of visibility,
     * never twice in a row.
     */
    private boolean mapListenerRegistered;
    /**
     * True while the touch controller and event dispatcher calls made on menu open are in effect,
     * so the matching undo calls run exactly once.
     */
    private boolean touchListenerActive;
    private EntryBase timelineModel;
    private Feed currentFeed;
    /**
     * Time of the last interaction in milliseconds; -1 means hidden or fading. `checkTimeout`
     * starts its 15-second count from this value.
     */
    private long lastInteractionTime = -1L;

    public TimelineWidget(MapView mapView, Context displayContext,
            p rootWidget) {

        // Set up root layout
        this.mapView = mapView;
        viewContext = mapView.getContext();
        iconContext = displayContext;
        y rootLayout = (y) mapView.b("rootLayoutWidget");
        q root = rootLayout.g(1);
        e("DataSyncTimelineWidget");
        h(LinearLayout.VERTICAL);
        g(dp(8));
        b(0, dp(4), 0, 0);
        e(0x99000000);
        c(true);
        a_(false);
        a((s.h) this);

        // Add root layout contents
        q header = new q();
        header.b(0, 0, 0, dp(4));
        header.g(LinearLayout.HORIZONTAL);
        header.h(Gravity.CENTER_VERTICAL);
        a(header);

        iconWidget = new j();
        iconWidget.b(dp(32), dp(32));
        header.a(iconWidget);

        titleText = new ae("", 2);
        titleText.c(0);
        header.a(titleText);

        q buttons = new q();
        buttons.g(LinearLayout.HORIZONTAL);
        a(buttons);

        timelineButton = new v();
        timelineButton.a(createIcon(R.drawable.ic_timeline));
        timelineButton.a(this);
        buttons.a(timelineButton);

        overflowButton = new v();
        overflowButton.a(createIcon(R.drawable.ic_action_overflow));
        overflowButton.b(dp(6), 0, dp(6), 0);
        overflowButton.a(this);
        buttons.a(overflowButton);

        closeButton = new v();
        closeButton.a(createIcon(R.drawable.ic_close));
        closeButton.a(this);
        buttons.a(closeButton);
        // `root` is the child at index 1 of the named root layout, and it is given this widget
        // only after the header and buttons are built.
        root.a((s) this);

        // Overflow popup menu containing the model's menu items
        overflowMenu = new aa(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1);
        overflowMenu.e("DataSyncTimelineOverflow");
        overflowMenu.e(0x99000000);
        overflowMenu.c(true);
        overflowMenu.a_(false);
        ThemedPopupMenu compat = new ThemedPopupMenu(mapView.getContext(),
                viewContext, mapView);
        Menu menu = compat.getMenu();
        new MenuInflater(displayContext).inflate(R.menu.timeline_entry, menu);
        // Sized to the whole menu so that index i here matches the i-th text widget in
        // `overflowMenu`.
        menuItems = new MenuItem[menu.size()];
        MapTextFormat d = GaldeTixView.getTextFormat(Typeface.DEFAULT, 8);
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem mi = menu.getItem(i);
            if (mi == null)
                continue;
            ae text = new ae(
                    String.valueOf(mi.getTitle()), d, false);
            // The index is stored as the widget's name, and `onMapWidgetClick` parses it back; for
            // example, the third item is named "2" and maps to `menuItems[2]`.
            text.e(String.valueOf(i));
            text.g(dp(8));
            text.a(Color.WHITE);
            text.a(this);
            overflowMenu.a(text);
            menuItems[i] = mi;
        }
        rootWidget.a(overflowMenu);
    }

    private Icon createIcon(int res) {
        Icon.Builder ib = new Icon.Builder();
        ib.setAnchor(0, 0);
        ib.setColor(0, Color.WHITE);
        ib.setSize(54, 54);
        // The image URI is built from `iconContext`, the display context passed in, rather than
        // the map view's context.
        ib.setImageUri(0, DataSyncUtils.buildResourceUri(iconContext, res));
        return ib.build();
    }

    private float dp(int dp) {
        // Scales by `GLRenderGlobals.j()`; for example, with a factor of 2, `dp(8)` returns 16.
        return dp * GLRenderGlobals.j();
    }

    public void checkTimeout() {
        // Does nothing unless `B()` holds. An entry whose change content is not yet downloaded
        // hides the widget at once. While the menu's `B()` holds, the timestamp keeps being
        // refreshed, so the panel never times out. Example: last interaction at 1000 ms and now at
        // 17000 ms gives 16000 elapsed, which is over 15000, so the fade starts.
        if (B()) {
            if (timelineModel != null && timelineModel.getChange() != null
                    && !timelineModel.getChange().getContent().isDownloaded()) {
                a_(false);
                return;
            }
            if (overflowMenu.B()) {
                lastInteractionTime = System.currentTimeMillis();
                return;
            }
            // Fade out and hide after 15 seconds without interaction
            long elapsed = System.currentTimeMillis() - lastInteractionTime;
            if (lastInteractionTime > 0 && elapsed > 15000) {
                // Setting -1 before the fade stops later calls from starting it again. The delayed
                // check hides the widget only if no click or show has reset the timestamp during
                // the 1000 ms fade.
                lastInteractionTime = -1;
                a(0xFF, 0x00, 1000);
                ((View) mapView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lastInteractionTime == -1)
                            a_(false);
                    }
                }, 1000);
            }
        }

    }

    /**
     * Menu widgets are matched to menuItems by position, within both lengths. The overflow button
     * is shown only if the model has a visible item. A null model leaves the menu state as it was.
     */
    public void setFeed(Feed feed, EntryBase model) {
        // The feed and model are stored even when the model is null.
        this.currentFeed = feed;
        this.timelineModel = model;
        if (model != null) {
            Set<Integer> visible = model.getVisibleMenuItems();
            overflowButton.a_(!visible.isEmpty());
            List<s> menuWidgets = overflowMenu.l();
            // Bounded by both lengths, so a size mismatch between the items and the widgets cannot
            // index out of range.
            for (int i = 0; i < menuItems.length && i < menuWidgets.size(); i++) {
                MenuItem item = menuItems[i];
                s widget = menuWidgets.get(i);
                if (widget != null && item != null) {
                    widget.a_(visible.contains(item.getItemId()));
                }
            }
        }
    }

    public void setMenuVisible(boolean visible) {
        // Returns early when asked to show while the widget's `B()` is false, or when the menu's
        // `B()` already equals the requested state.
        if (overflowMenu == null
                || visible && !B()
                || visible == overflowMenu.B())
            return;
        if (visible) {
            MapMenuReceiver.a().b();

            if (timelineModel != null && timelineModel.getChange() != null) {
                FeedChange change = timelineModel.getChange();
                // When the change is also an `ft.a`, a `ft` tool built on the map gets the first
                // try; if `tool.a` returns false, `change.goTo(false)` is used instead.
                if ((Object) change instanceof ft.a) {
                    ft.b map = new ft.b(
                            mapView);
                    ft tool = new ft(map);
                    if (!tool.a((ft.a) (Object) change)) {
                        change.goTo(false);
                    }
                }
            }

            // The menu is capped at half the map height. For example, a 1200 px map gives 600; a
            // menu whose `J()` is 800 is set to 600 high, while one at 400 wraps its content.
            int minHeight = (int) (((View) mapView).getHeight() / 2.0f);
            if (overflowMenu.J() < minHeight) {
                overflowMenu.a(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                overflowMenu.a(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        minHeight);
            }
            overflowMenu.a_(true);
            overflowMenu.a(0, 255, 100);

            // Add listeners needed to dismiss menu when the map is touched
            if (!touchListenerActive) {
                mapView.getMapTouchController().a();
                mapView.getMapEventDispatcher().a();
                mapView.getMapEventDispatcher().a(true);
                mapView.getMapEventDispatcher().c("map_click",
                        new aj.a() {
                            public void onMapEvent(ai event) {
                                setMenuVisible(false);
                            }
                        });
                touchListenerActive = true;
            }
        } else {
            overflowMenu.a_(false);

            if (touchListenerActive) {
                mapView.getMapTouchController().b();
                mapView.getMapEventDispatcher().c();
                mapView.getMapEventDispatcher().b();
                touchListenerActive = false;
            }
        }
        // Opening or closing the menu counts as interaction and restarts the idle timeout.
        lastInteractionTime = System.currentTimeMillis();
    }

    @Override
    public boolean a_(boolean visible) {
        // Map registration follows visibility. Hiding also resets the timestamp to -1 and closes
        // the menu, so no popup or touch listeners outlive the panel.
        if (visible && !mapListenerRegistered) {
            mapView.a(this);
            mapListenerRegistered = true;
        } else if (!visible && mapListenerRegistered) {
            mapView.b(this);
            mapListenerRegistered = false;
        }

        if (visible)
            f(255);
        lastInteractionTime = visible ? System.currentTimeMillis() : -1;

        // Make sure if the widget is hidden, the menu is hidden as well
        if (!visible)
            setMenuVisible(false);

        // Update visuals
        if (visible && timelineModel != null) {
            iconWidget.a(timelineModel.getHeaderDrawable());
            iconWidget.a(timelineModel.getIconResource());
            titleText.b(timelineModel.getTitle());
            titleText.H().a_(true);
        } else if (visible) {
            titleText.H().a_(false);
        }

        return super.a_(visible);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handled only on key-down while `B()` holds. The first Back closes the menu; a further
        // one behaves like pressing the timeline button. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && B()) {
            // Hide the menu if it's visible
            if (overflowMenu.B())
                setMenuVisible(false);

                // Hide the widget entirely if it's open
            else
                onMapWidgetClick(timelineButton, null);
            return true;
        }
        return false;
    }

    public void onMapWidgetClick(s widget,
            MotionEvent event) {
        // A click during or after the fade, while `B()` still holds, sets a new timestamp and
        // `f(255)`, so the pending delayed hide no longer fires.
        if (lastInteractionTime == -1 && B()) {
            lastInteractionTime = System.currentTimeMillis();
            f(255);
        }
        if (widget == timelineButton) {
            // This goes back to the selected feed or the feed list
            Log.d(TAG, "onMapWidgetClick reopenWidget");
            a_(false);
            DropDownManager.a().e();
            ((View) mapView).post(new Runnable() {
                @Override
                public void run() {
                    if (currentFeed != null)
                        FeedRefresh.openFeed(currentFeed);
                    else
                        FeedRefresh.showAllFeeds(false);
                }
            });
        } else if (widget == overflowButton) {
            setMenuVisible(!overflowMenu.B());
        } else if (widget == closeButton) {
            Log.d(TAG, "onMapWidgetClick reopenWidget cancel");
            a_(false);
        } else if (widget.H() == overflowMenu) {
            if (timelineModel != null) {
                int itemId = Integer.parseInt(widget.y());
                if (itemId >= 0 && itemId < menuItems.length) {
                    timelineModel.onMenuItemClick(
                            menuItems[itemId]);
                }
            }

            // Dismiss pop-up menu
            setMenuVisible(false);
        }
    }

    public void onWidgetPointChanged(s widget) {
        // The menu is placed at the overflow button's x position, and at this widget's y position
        // plus the second value from `a(true, false)`.
        float x = overflowButton.E().x;
        float y = E().y
                + a(true, false)[1];
        overflowMenu.a(x, y);
    }
}
