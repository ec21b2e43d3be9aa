// Stand-in for the host map application (not part of the plug-in): a compiled statement; bind indexes start at 1.
package com.galdetix.database;

public interface StatementIface {

    void bind(int index, String value);

    void bind(int index, int value);

    void bind(int index, long value);

    void bind(int index, double value);

    void bind(int index, byte[] value);

    void execute();

    void close();
}
