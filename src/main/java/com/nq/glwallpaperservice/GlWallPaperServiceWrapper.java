/*
 * Adds no behavior. It gives Start a second component name to switch to when this service is
 * already the live wallpaper.
 */
package com.nq.glwallpaperservice;

public class GlWallPaperServiceWrapper extends GlWallPaperService {
}
