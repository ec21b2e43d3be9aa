// Stand-in for the host map application (not part of the plug-in): extra content shown in a map item's details.
package com.galdetix.android.cotdetails.extras;

import android.view.View;

import com.galdetix.android.maps.am;

public interface c {

    /** @return the view to show for the item, null for none */
    View a(am item, View convertView);
}
