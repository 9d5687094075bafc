// Stand-in for Aliyun one-tap login's com.mobile.auth.gatewayauth.CustomInterface (not served): the
// click callback of a custom view on the auth page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
