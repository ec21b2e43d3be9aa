// Stand-in for the host map application (not part of the plug-in): a file browser view for picking files to import.
package com.galdetix.android.importfiles.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galdetix.android.maps.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ImportManagerFileBrowser extends LinearLayout {

    private final ListView list;
    private final List<File> entries = new ArrayList<>();
    private final List<File> selected = new ArrayList<>();
    private File current;
    private File returnFile;
    private boolean multiSelect;
    private List<String> extensions;
    private AlertDialog dialog;

    private ImportManagerFileBrowser(Context context) {
        super(context);
        list = new ListView(context);
        addView(list);
        list.setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
    }

    public static ImportManagerFileBrowser a(MapView mapView) {
        return new ImportManagerFileBrowser(mapView.getContext());
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setStartDirectory(String dir) {
        current = new File(dir);
        list();
    }

    /** Lists files of any type. */
    public void b() {
        extensions = null;
        list();
    }

    /** Lists only files with these extensions (without the dot). */
    public void setExtensionTypes(String[] types) {
        extensions = new ArrayList<>();
        for (String t : types)
            extensions.add(t.toLowerCase(Locale.US));
        list();
    }

    /** The dialog showing the browser; picking a file in single selection presses its OK. */
    public void setAlertDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /** Files checked in multiple selection (a list the caller may change). */
    public List<File> getSelectedFiles() {
        return new ArrayList<>(selected);
    }

    /** File picked in single selection; null if none. */
    public File getReturnFile() {
        return returnFile;
    }

    public String getCurrentPath() {
        return current != null ? current.getAbsolutePath() : null;
    }

    private void open(File f) {
        if (f.isDirectory()) {
            current = f;
            list();
        } else if (multiSelect) {
            if (!selected.remove(f))
                selected.add(f);
        } else {
            returnFile = f;
            if (dialog != null && dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null)
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    /** Shows the parent folder (".."), then the folders and matching files of the current one. */
    private void list() {
        entries.clear();
        List<String> names = new ArrayList<>();
        File[] files = current != null ? current.listFiles() : null;
        if (current != null && current.getParentFile() != null) {
            entries.add(current.getParentFile());
            names.add("..");
        }
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1)
                        .toLowerCase(Locale.US);
                if (f.isDirectory() || extensions == null || extensions.contains(ext)) {
                    entries.add(f);
                    names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                names));
    }
}
