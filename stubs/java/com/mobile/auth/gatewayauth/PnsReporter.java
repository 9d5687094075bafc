// Stand-in for Aliyun one-tap login's com.mobile.auth.gatewayauth.PnsReporter (not served): the
// SDK's log switch; the stand-in logs nothing.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    public void setLoggerEnable(boolean enable) {
    }
}
