/*
 * An empty marker type carrying no data, so only its type identifies it.
 */
package com.belrozo.game.plugin.rom.event;

public class UpdateWallpaperEvent {
}
