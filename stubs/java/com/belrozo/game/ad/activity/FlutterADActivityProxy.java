// Stand-in for the ad SDK's com.belrozo.game.ad.activity.FlutterADActivityProxy (not served): the
// ad proxy chosen when the engine is Flutter. No ad ever fills, so it answers as ADActivityProxy.
package com.belrozo.game.ad.activity;

public class FlutterADActivityProxy extends ADActivityProxy {
}
