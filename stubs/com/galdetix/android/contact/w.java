// Stand-in for the host map application (not part of the plug-in): a plug-in connector that opens a chat.
package com.galdetix.android.contact;

public class w extends v {

    public w(String action) {
        super(action);
    }
}
