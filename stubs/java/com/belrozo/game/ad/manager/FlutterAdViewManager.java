// Stand-in for the ad SDK's com.belrozo.game.ad.manager.FlutterAdViewManager (not served): the ad
// containers that Flutter platform views host, kept by key.
package com.belrozo.game.ad.manager;

import android.view.ViewGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlutterAdViewManager {
    private static final FlutterAdViewManager INSTANCE = new FlutterAdViewManager();

    private final Map<String, ViewGroup> adViewGroups = new ConcurrentHashMap<>();

    public static FlutterAdViewManager getInstance() {
        return INSTANCE;
    }

    public void addAdViewGroup(String key, ViewGroup viewGroup) {
        if (key != null && viewGroup != null) adViewGroups.put(key, viewGroup);
    }

    public void removeAdViewGroup(String key) {
        if (key != null) adViewGroups.remove(key);
    }
}
