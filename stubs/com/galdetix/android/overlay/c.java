// Stand-in for the host map application (not part of the plug-in): a map overlay listed in the overlay manager.
package com.galdetix.android.overlay;

import android.widget.BaseAdapter;

import com.galdetix.android.hierarchy.d;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.p;

public interface c {

    String getIdentifier();

    String getName();

    ak getRootGroup();

    p getQueryFunction();

    d getListModel(BaseAdapter adapter, long capabilities,
            com.galdetix.android.hierarchy.c filter);
}
