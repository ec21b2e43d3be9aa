package com.galdetix.android.missionapi.model.json;

public abstract class Feed {
}
