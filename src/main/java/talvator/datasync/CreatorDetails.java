package talvator.datasync;

public class CreatorDetails {
}
