package talvator.datasync;

public class ContentDetails {
}
