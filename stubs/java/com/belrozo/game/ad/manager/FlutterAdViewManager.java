// Stand-in for the ad SDK's com.belrozo.game.ad.manager.FlutterAdViewManager (not served): where
// the ad containers that Flutter platform views host are handed. No ad ever fills, so none is kept.
package com.belrozo.game.ad.manager;

import android.view.ViewGroup;

public class FlutterAdViewManager {
    private static final FlutterAdViewManager INSTANCE = new FlutterAdViewManager();

    public static FlutterAdViewManager getInstance() {
        return INSTANCE;
    }

    public void addAdViewGroup(String key, ViewGroup viewGroup) {
    }

    public void removeAdViewGroup(String key) {
    }
}
