// Stand-in for the host map application (not part of the plug-in): address formatting.
package atak.core;

import android.location.Address;

public class st {

    /** @return the address lines joined with ", ", or null for no address */
    public static String a(Address address) {
        if (address == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(address.getAddressLine(i));
        }
        return sb.toString();
    }
}
