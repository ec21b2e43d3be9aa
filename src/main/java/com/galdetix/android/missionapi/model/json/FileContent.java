package com.galdetix.android.missionapi.model.json;

import talvator.datasync.VisibleItem;

public class FileContent extends VisibleItem {
}
