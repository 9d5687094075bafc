/*
 * Callback with a clicked row's position and its AppInfo entry.
 */
package com.norrovex.starry_native.shortcut;

/**
 * 点击回调
 *
 */
public interface OnAppItemClickListener {

    void onClick(int position, AppInfo data);

}
