package talvator.datasync;

public class ResourceRef {
}
