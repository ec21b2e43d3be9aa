package talvator.datasync;

/**
 * The Feed.PERM_ bits a role grants
 */
public class PermissionSet {

    public final int bits;

    public PermissionSet(int bits) {
        this.bits = bits;
    }
}
