/*
 * Adds no state or behaviour of its own: the name and uid go straight to the superclass
 * constructor.
 */
package talvator.datasync;

/**
 * A contact standing for a group (a mission's chat room) rather than one user
 */
public class GroupContact extends com.galdetix.android.contact.t {

    public GroupContact(String name, String uid) {
        super(name, uid);
    }
}
