// Stand-in for the ad SDK's com.belrozo.adn.base.builder.ADSDKBuilder (not served): the SDK's
// start settings. The project sets none, so the builder has no setters.
package com.belrozo.adn.base.builder;

public class ADSDKBuilder {

    public static class Builder {
    }
}
