/*
 * Single no-argument callback used to signal that something has changed.
 */
package talvator.datasync;

public interface ChangeListener {
    void onChanged();
}
