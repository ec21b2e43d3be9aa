/*
 * Wraps a file upload entity so that each write to the output stream is first reported to an
 * optional progress listener, then passed on.
 */
package talvator.datasync;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

/**
 * Provide file transfer updates for uploads.
 */
public class ProgressFileEntry extends FileEntity {
    private ProgressListener listener;
    public ProgressFileEntry(File file, String contentType) {
        super(file, contentType);
    }

    public ProgressListener getListener() {
        return this.listener;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void writeTo(OutputStream outstream) throws IOException {
        ByteCountingOutputStream bc = new ByteCountingOutputStream(outstream) {
            @Override
            protected void onBeforeWrite(int nbytes) {
                // Zero-byte writes are skipped; the listener gets each write's byte count, not a
                // running total.
                if (ProgressFileEntry.this.listener != null && nbytes != 0)
                    ProgressFileEntry.this.listener.numRead(nbytes);

                super.onBeforeWrite(nbytes);
            }
        };
        super.writeTo(bc);
    }
}
