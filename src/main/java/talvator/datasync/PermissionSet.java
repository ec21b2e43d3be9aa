package talvator.datasync;

public class PermissionSet {
}
