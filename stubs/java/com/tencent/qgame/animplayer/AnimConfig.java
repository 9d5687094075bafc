// Stand-in for Tencent VAP's com.tencent.qgame.animplayer.AnimConfig (library not served): the
// animation config the player hands to IAnimListener; this player decodes nothing, so it has none.
package com.tencent.qgame.animplayer;

public class AnimConfig {
}
