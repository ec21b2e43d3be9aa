// Stand-in for the host map application (not part of the plug-in): a query result cursor.
package com.galdetix.database;

public interface CursorIface {

    boolean moveToNext();

    int getColumnCount();

    String getColumnName(int column);

    int getColumnIndex(String name);

    String getString(int column);

    int getInt(int column);

    long getLong(int column);

    void close();
}
