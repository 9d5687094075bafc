// Stand-in for Aliyun one-tap login's com.mobile.auth.gatewayauth.PnsReporter (not served): the
// SDK's log switch.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    private boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
