package com.galdetix.android.missionapi.model.json;

import talvator.datasync.ChangeData;

public class FeedChange extends ChangeData {
    public enum ChangeType { ADD_CONTENT, REMOVE_CONTENT, CREATE_MISSION, DELETE_MISSION }
}
