package talvator.datasync;

public enum MissionRole { REMOVED, READ_ONLY, SUBSCRIBER, OWNER }
