// Stand-in for the host map application (not part of the plug-in): filters applied to an export (none in the stand-in).
package com.galdetix.android.importexport;

public class ExportFilters {
}
