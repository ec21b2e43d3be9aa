/*
 * Declares one factory for building an Android Intent from arbitrary inputs.
 */
package talvator.datasync;

import android.content.Intent;

public interface IntentProvider {
    Intent createIntent(Object... inputs);
}
