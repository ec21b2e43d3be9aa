// Stand-in for the host map application (not part of the plug-in): send callback that deletes a data package once sent.
package com.galdetix.android.attachment;

public class DeleteAfterSendCallback {
}
