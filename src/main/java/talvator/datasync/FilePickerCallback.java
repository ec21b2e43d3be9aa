/*
 * Receives a list of picked files and returns a boolean result.
 */
package talvator.datasync;

import java.io.File;
import java.util.List;

public interface FilePickerCallback {

    boolean handleFiles(List<File> files);
}
