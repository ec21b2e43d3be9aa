/*
 * Actions the gallery's multi-select can run; each holds the drawable and string resources its
 * list row, messages and done button show.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;

/**
 * What the gallery's multi-select does with the chosen files
 */
public enum GalleryAction {

    DELETE(R.drawable.ic_delete, R.string.delete),
    EXPORT(R.drawable.ic_export, R.string.export),
    SEND(R.drawable.ic_export, R.string.send);

    /** Icon and text of the list row, name used in messages, text of the done button */
    public final int iconId, textId, nameId, buttonTextId;

    /**
     * One string is used as row text, message name and button text, so the three ids are always
     * equal; EXPORT and SEND share an icon.
     */
    GalleryAction(int iconId, int textId) {
        this.iconId = iconId;
        this.textId = textId;
        this.nameId = textId;
        this.buttonTextId = textId;
    }
}
