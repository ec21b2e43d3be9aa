/*
 * Shows an external data item in a dialog. show inflates the layout, registers this object through
 * com.galdetix.android.data.j.b().a, and unregisters it in onDismiss. It first tries the item's
 * content handler view. Only when that yields nothing does it create a WebView for
 * ExternalDataViewer to load into, refreshing the data first when it is stale or busy.
 * setContentView keeps at most one child in the content area and toggles the loader. c re-attaches
 * the handler view when the changed item is this item's handler; a forwards to c and b does
 * nothing.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;

/**
 * Takes care of viewing data within the feed
 * This may be a text note, web page, image, etc.
 */
public class ViewDataAction implements DialogInterface.OnDismissListener, com.galdetix.android.data.i
{
    /**
     * The external item being shown; despite its name, it is not an Android Context.
     */
    private final ExternalDataItem context;
    private final Feed feed;
    /**
     * Built from the item and the value that feed.changeLog.m returns for the item's uid.
     */
    private final ExternalDataViewer presenter;

    private LinearLayout loaderView;
    private LinearLayout contentView;
    private WebView webView;

    public ViewDataAction(Feed feed, ExternalDataItem context)
    {
        this.feed = feed;
        this.context = context;
        this.presenter = new ExternalDataViewer(context, feed.changeLog.m(context.getUid()));
    }

    private void refreshWebView()
    {
        // The WebView replaces the content only when loadInto returns true; otherwise the current
        // content stays.
        if (webView != null && presenter.loadInto(webView))
            setContentView(webView);
    }

    private boolean attachHelperView()
    {
        com.galdetix.android.data.h selected = this.context.getContentHandler();
        View dataView = null;
        if (selected != null)
            dataView = selected.getView(null, contentView);
        if (dataView != null) {
            setContentView(dataView);
            return true;
        }
        return false;
    }

    private void setContentView(View view)
    {
        // Before show runs, contentView is null and this does nothing; passing the view that is
        // already shown also skips removing and re-adding it.
        if (contentView == null || contentView.getChildAt(0) == view)
            return;
        contentView.removeAllViews();
        if (view != null) {
            loaderView.setVisibility(View.GONE);
            contentView.addView(view);
        } else {
            // A null view clears the content and shows the loader again.
            loaderView.setVisibility(View.VISIBLE);
        }
    }

    public void show()
    {
        Context ctx = DataSyncUtils.getAppContext();
        View v = DataSyncUtils.inflateView(R.layout.external_data_view_dialog);
        loaderView = v.findViewById(R.id.loader);
        contentView = v.findViewById(R.id.content);

        AlertDialog.Builder b = new AlertDialog.Builder(ctx);
        b.setView(v);
        b.setPositiveButton(DataSyncUtils.getLocalizedString(R.string.ok), null);
        final Dialog d = b.show();

        // Listen for data item selections and refresh if the currently active one changes
        com.galdetix.android.data.j.b().a(this);

        // Unregister the listener once the dialog is dismissed
        d.setOnDismissListener(this);

        // A handler view takes priority; webView then stays null, so later refreshWebView calls do
        // nothing.
        if (attachHelperView())
            return;

        webView = new WebView(ctx);
        Resources res = DataSyncUtils.pluginContext.getResources();
        LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(wvParams);
        webView.setBackgroundColor(res.getColor(R.color.timeline_background));

        // Do a data refresh if stale, else just refresh helper
        if (presenter.needsUpdate() || presenter.isBusy()) {
            // The WebView is loaded only after the refresh finishes, through this callback.
            presenter.refresh(new Runnable() {
                @Override
                public void run() {
                    refreshWebView();
                }
            });
        } else {
            refreshWebView();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        com.galdetix.android.data.j.b().b(this);
    }

    public void a(com.galdetix.android.data.h dataItem)
    {
        c(dataItem);
    }

    public void b(com.galdetix.android.data.h dataItem)
    {
    }

    public void c(com.galdetix.android.data.h dataItem)
    {
        // An identity check, so only a change to this item's own handler triggers a re-attach.
        if (context.getContentHandler() == dataItem) {
            DataSyncUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Deferred through postRunnable rather than run inside the listener call; this
                    // may replace a WebView that is currently shown.
                    attachHelperView();
                }
            });
        }
    }
}
