/*
 * Settings are gathered through setters, and then a single-choice dialog of content types is
 * built. a(boolean) filters the candidates, taken from setTypes or else from lu.a, and preselects
 * the one matching contentType and mimeType. A pick dismisses the dialog and passes the file path
 * and the chosen type to the listener. show() calls a(), which calls a(false).
 */
package talvator.datasync;

import android.content.DialogInterface;
import android.util.Pair;

import atak.core.S8;
import atak.core.lu;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the user pick the content type (the content handler) of a file.
 */
public class ContentTypeDialog {

    public interface Listener {

        /**
         * @param path Path of the file, null when no file was set
         * @param type Chosen content type
         */
        void onContentTypeSelected(String path, S8 type);
    }

    /**
     * 0 means no icon.
     */
    private int iconRes;
    private String title, message;
    private String contentType, mimeType;
    private File file;
    private List<S8> types;
    private Listener listener;

    /** Set the icon */
    public void a(int iconRes) {
        this.iconRes = iconRes;
    }

    /** Set the title from a string resource and its format arguments */
    public void a(int titleRes, Object[] args) {
        this.title = DataSyncUtils.getLocalizedString(titleRes, args);
    }

    /** Set the message, e.g. the file name */
    public void b(String message) {
        this.message = message;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * @param types Types to offer; when not set, every content handler of the host is offered
     */
    public void setTypes(List<S8> types) {
        this.types = types;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        a();
    }

    /** Show the dialog; subclasses choose how */
    public void a() {
        a(false);
    }

    /**
     * Show the dialog
     *
     * @param uniqueNames Offer one type per displayed name
     */
    public void a(boolean uniqueNames) {
        final List<S8> choices = new ArrayList<>();
        Set<String> names = new HashSet<>();
        List<S8> source = types != null ? types
                : lu.a(DataSyncUtils.getAppContext(), false);
        for (S8 t : source) {
            Pair<String, String> cm = t.getContentMIME();
            // Skips a type with no content MIME pair, one that does not match the file when a file
            // is set, and, with uniqueNames, a repeated name. names.add is false for a name
            // already seen, so the first type with a name wins; && binds tighter than ||.
            if (cm == null || file != null && !t.match(file)
                    || uniqueNames && !names.add(t.getDisplayableName()))
                continue;
            choices.add(t);
        }
        // -1 preselects nothing.
        int checked = -1;
        String[] labels = new String[choices.size()];
        for (int i = 0; i < labels.length; i++) {
            S8 t = choices.get(i);
            labels[i] = t.getDisplayableName();
            Pair<String, String> cm = t.getContentMIME();
            // cm is never null here because the filter above removed those types. A null mimeType
            // matches any MIME, and when several entries match, the last one stays checked.
            if (FileSystemUtils.isEquals(cm.first, contentType)
                    && (mimeType == null || FileSystemUtils.isEquals(cm.second, mimeType)))
                checked = i;
        }

        DialogBuilder b = new DialogBuilder();
        if (iconRes != 0)
            b.setIcon(iconRes);
        // A dialog shows either a message or a list: the message joins the title
        if (title != null || message != null)
            b.setTitle(title == null ? message : message == null ? title
                    : title + ": " + message);
        // which indexes labels, which was built in the same order as choices, so it picks the
        // matching type.
        b.setSingleChoiceItems(labels, checked,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (listener != null)
                            listener.onContentTypeSelected(
                                    file != null ? file.getAbsolutePath() : null,
                                    choices.get(which));
                    }
                });
        // Cancel only closes the dialog; the listener is not called.
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }
}
