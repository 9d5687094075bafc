/*
 * Receives the position and entity of a tapped shortcut list item.
 */
package com.norrovex.starry_native.live2d.adapter;

import com.norrovex.starry_native.shortcut.ShortcutEntity;

public interface OnShortcutItemClickListener {
    void onClick(int index, ShortcutEntity data);
}
