package talvator.datasync;

public class ContentData extends ChangeData {
}
