package talvator.datasync;

public class ContentResource {
}
