// Stand-in for the host map application (not part of the plug-in): the state saver holding the map items' CoT events in SQLite.
package com.galdetix.android.statesaver;

import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.database.DatabaseIface;

import java.io.File;

public class StateSaver {

    private static StateSaver instance;

    private DatabaseIface db;

    public static synchronized StateSaver a() {
        if (instance == null)
            instance = new StateSaver();
        return instance;
    }

    /** @return the state saver's database */
    public synchronized DatabaseIface b() {
        if (db == null) {
            File f = FileSystemUtils.getItem("Databases/statesaver2.sqlite");
            f.getParentFile().mkdirs();
            db = com.galdetix.database.c.b(f.getAbsolutePath());
            db.execute("CREATE TABLE IF NOT EXISTS cotevents (id INTEGER PRIMARY KEY,"
                    + " uid TEXT, type TEXT, visible INTEGER, lastUpdateTime INTEGER,"
                    + " event TEXT)", null);
        }
        return db;
    }
}
