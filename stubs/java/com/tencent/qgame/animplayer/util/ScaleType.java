// Stand-in for Tencent VAP's com.tencent.qgame.animplayer.util.ScaleType (library not served).
package com.tencent.qgame.animplayer.util;

/**
 * VAP's ScaleType also has FIT_XY and FIT_CENTER; only CENTER_CROP exists here.
 */
public enum ScaleType {
    CENTER_CROP
}
