// Stand-in for the host map application (not part of the plug-in): registry of file importers.
package com.galdetix.android.importexport;

import atak.core.lk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImportExportMapComponent {

    private static final ImportExportMapComponent INSTANCE = new ImportExportMapComponent();

    private final List<lk> importers = new CopyOnWriteArrayList<>();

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
}
