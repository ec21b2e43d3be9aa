package com.galdetix.android.missionapi.model.json;

import talvator.datasync.ChangeData;

public class MapItemContent extends ChangeData {
}
