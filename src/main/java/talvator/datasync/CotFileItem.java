package talvator.datasync;

import java.io.File;

/**
 * File entry pointing to a COT XML file on disk
 */
public abstract class CotFileItem extends com.galdetix.android.data.d {

    /**
     * Every item of this type reports CoT XML as its MIME type, whatever the file holds.
     */
    public static final String COT_MIME_TYPE = "application/cot+xml";

    public CotFileItem(File file) {
        super(file);
    }

    @Override
    public String getMIMEType() {
        return COT_MIME_TYPE;
    }
}
