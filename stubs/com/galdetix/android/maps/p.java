// Stand-in for the host map application (not part of the plug-in): an overlay's spatial item query.
package com.galdetix.android.maps;

import com.galdetix.coremap.maps.coords.GeoBounds;

import java.util.Collection;
import java.util.Map;

public interface p {

    Collection<am> deepFindItems(GeoBounds bounds, Map<String, String> params);
}
