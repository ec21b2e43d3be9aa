// Stand-in for the host map application (not part of the plug-in): something that carries hashtags.
package com.galdetix.android.hashtags;

import java.util.Collection;

public interface a {

    void setHashtags(Collection<String> tags);
}
