// Stand-in for the host map application (not part of the plug-in): a database handle.
package com.galdetix.database;

public interface DatabaseIface {

    void execute(String sql, String[] args);

    CursorIface query(String sql, String[] args);

    StatementIface compileStatement(String sql);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    int getVersion();

    void setVersion(int version);

    void close();
}
