/*
 * Callback that a holder started by launchPermission hands itself to, as a FragmentActivity, once
 * created; it receives no results.
 */
package com.belrozo.game.core.callback;

import androidx.fragment.app.FragmentActivity;

/**
 * What runs inside the holder activity started by HolderController.launchPermission, e.g. a
 * PermissionX request on that activity. End it with HolderController.shutdownPermission.
 */
public interface OnPermissionHolderStarted {

    void onActivityStarted(FragmentActivity activity);
}
