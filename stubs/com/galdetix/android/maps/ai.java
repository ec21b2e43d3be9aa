// Stand-in for the host map application (not part of the plug-in): the map event as the dispatcher delivers it.
package com.galdetix.android.maps;

import android.os.Bundle;

public class ai extends MapEvent {

    public ai(String type, am item, Bundle extras) {
        super(type, item, extras);
    }

    /** @return the event type */
    public String a() {
        return getType();
    }

    /** @return the item the event is about */
    public am b() {
        return (am) getItem();
    }

    /** @return the event extras */
    public Bundle g() {
        return getExtras();
    }
}
