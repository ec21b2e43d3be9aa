package talvator.datasync;

public class GroupContact {
}
