package com.galdetix.android.missionapi.interfaces;

public interface Unread {
}
