// Stand-in for the host map application (not part of the plug-in): registry of file importers, which also imports files sent to it by intent.
package com.galdetix.android.importexport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import atak.core.lk;

import com.galdetix.android.ipc.AtakBroadcast;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImportExportMapComponent {

    /** Imports the file at extra "filepath"; extra "importInPlace" leaves it where it is. */
    public static final String IMPORT_ACTION =
            "com.galdetix.android.importfiles.USER_HANDLE_IMPORT_FILE_ACTION";

    private static final ImportExportMapComponent INSTANCE = new ImportExportMapComponent();

    private final List<lk> importers = new CopyOnWriteArrayList<>();

    private ImportExportMapComponent() {
        AtakBroadcast.a().a(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String path = intent.getStringExtra("filepath");
                if (path != null)
                    importFile(new File(path), intent.getBooleanExtra("importInPlace", false));
            }
        }, new AtakBroadcast.DocumentedIntentFilter(IMPORT_ACTION));
    }

    public static ImportExportMapComponent a() {
        return INSTANCE;
    }

    public void a(lk importer) {
        if (!importers.contains(importer))
            importers.add(importer);
    }

    public void b(lk importer) {
        importers.remove(importer);
    }

    /** The registered importers, in registration order. */
    public List<lk> getImporters() {
        return importers;
    }

    /** Hands the file to the first importer matching it (copied into place unless inPlace). */
    public boolean importFile(File file, boolean inPlace) {
        for (lk importer : importers)
            if (importer.match(file))
                return importer.beginImport(file,
                        inPlace ? EnumSet.noneOf(lk.a.class) : EnumSet.of(lk.a.g));
        return false;
    }
}
