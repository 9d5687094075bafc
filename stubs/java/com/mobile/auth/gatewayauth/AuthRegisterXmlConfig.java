// Stand-in for Aliyun one-tap login's com.mobile.auth.gatewayauth.AuthRegisterXmlConfig (not
// served): a custom XML layout for the auth page. The stand-in never shows the page; the builder
// ignores the layout and its delegate.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {

    public static class Builder {
        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig();
        }
    }
}
