/*
 * Shows a file browser inside an alert dialog and hands the chosen files to a callback. Settings
 * are collected through chained setters and applied in show(). The static helpers look up the
 * current MapView and do nothing when there is none. The last browsed directory is kept in
 * preferences, so the next browser starts there.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.importfiles.ui.ImportManagerFileBrowser;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.util.List;

public class ImportUi {

    private final Context context;
    private final MapView mapView;
    private String title;
    /**
     * Decides whether the dialog closes, since only a true result from handleFiles dismisses it.
     */
    private FilePickerCallback callback;
    /**
     * When null or empty, the browser gets its b() call instead of an extension filter.
     */
    private String[] extensionTypes;
    private boolean multiSelect;

    public ImportUi(MapView mapView, Context context) {
        this.mapView = mapView;
        this.context = context;
    }

    /**
     * The title and the extension filter stay unset on this path.
     */
    public static void showBrowser(Context context, boolean multiSelect,
                                   FilePickerCallback callback) {
        MapView mapView = MapView.getMapView();
        if (mapView == null)
            return;
        new ImportUi(mapView, context)
                .setMultiSelect(multiSelect)
                .setCallback(callback)
                .show();
    }

    public static void showBrowserFromMapView(boolean multiSelect,
                                              FilePickerCallback callback) {
        MapView mv = MapView.getMapView();
        if (mv == null)
            return;
        showBrowser(mv.getContext(), multiSelect, callback);
    }

    public static void selectFiles(boolean multiSelect,
                                   FilePickerCallback callback) {
        showBrowserFromMapView(multiSelect, callback);
    }

    public ImportUi setCallback(FilePickerCallback callback) {
        this.callback = callback;
        return this;
    }

    public ImportUi setExtensionTypes(String... extensionTypes) {
        this.extensionTypes = extensionTypes;
        return this;
    }

    public ImportUi setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public ImportUi setTitle(String title) {
        this.title = title;
        return this;
    }

    public void show() {
        // Falls back to the file system root until a directory has been stored.
        String dir = DataSyncPreferences.getString2("lastDirectory",
                FileSystemUtils.getRoot().getAbsolutePath());

        final ImportManagerFileBrowser ifb = ImportManagerFileBrowser.a(mapView);
        ifb.setMultiSelect(multiSelect);
        ifb.setStartDirectory(dir);
        if (FileSystemUtils.isEmpty(extensionTypes))
            ifb.b();
        else
            ifb.setExtensionTypes(extensionTypes);

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        if (!FileSystemUtils.isEmpty(title))
            b.setTitle(title);
        b.setView(ifb);
        b.setPositiveButton(DataSyncUtils.getLocalizedString(R.string.ok), null);
        b.setNegativeButton(DataSyncUtils.getLocalizedString(R.string.cancel), null);

        final AlertDialog d = b.create();
        ifb.setAlertDialog(d);
        d.show();
        // The listener is set after show() because the button exists only then. Replacing it this
        // way keeps the dialog open on OK unless the callback accepts the files, while Cancel
        // still closes it.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<File> sel = ifb.getSelectedFiles();
                        // With nothing ticked, the browser's return file, if there is one, becomes
                        // the single selection.
                        if (FileSystemUtils.isEmpty(sel)) {
                            File retFile = ifb.getReturnFile();
                            if (retFile != null)
                                sel.add(retFile);
                        }
                        // The directory is saved on every OK press, even when no callback is set
                        // or the callback rejects the files.
                        DataSyncPreferences.set2("lastDirectory",
                                ifb.getCurrentPath());
                        if (callback != null && callback.handleFiles(sel))
                            d.dismiss();
                    }
                });
    }
}
