/*
 * Implemented by anything that reports the time and user of its last change.
 */
package talvator.datasync;

/**
 * When, and by whom, something was last changed
 */
public interface LastChangeInfo {

    long getLastChangeTime();

    String getLastChangeUser();
}
