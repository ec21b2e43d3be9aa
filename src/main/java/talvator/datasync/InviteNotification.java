package talvator.datasync;

public class InviteNotification extends CotFeedChange {
}
