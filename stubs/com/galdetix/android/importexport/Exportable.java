// Stand-in for the host map application (not part of the plug-in): something that can be exported to other formats.
package com.galdetix.android.importexport;

public interface Exportable {

    boolean isSupported(Class<?> target);

    Object toObjectOf(Class<?> target, ExportFilters filters) throws FormatNotSupportedException;
}
