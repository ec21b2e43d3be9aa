package talvator.datasync;

public class ResponseParser {
}
