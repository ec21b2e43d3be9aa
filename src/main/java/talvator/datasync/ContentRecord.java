package talvator.datasync;

public class ContentRecord {
}
