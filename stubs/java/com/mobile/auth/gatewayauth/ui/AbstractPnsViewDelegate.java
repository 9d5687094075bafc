// Stand-in for Aliyun one-tap login's com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate (not
// served): fills a custom XML layout of the auth page once it is inflated. The stand-in never
// shows the auth page, so onViewCreated is never reached.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
