/*
 * Reads facts about the running app and process: process name, version code and name, an MD5
 * digest of the signing certificate, package id and label. Package queries go through
 * getPackageInfo, which turns an unknown package into null, so callers return 0 or null instead of
 * throwing.
 */
package com.belrozo.game.core.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** The name of the process this code runs in (e.g. the package name for the main process). */
    @SuppressLint("PrivateApi")
    public static String getProcessName() {
        // From API 28 the public Application.getProcessName is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            // Older systems: the hidden static ActivityThread.currentProcessName through
            // reflection; any failure falls through to /proc.
            Object name = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentProcessName").invoke(null);
            if (name != null) {
                return name.toString();
            }
        } catch (Exception ignored) {
            // read /proc below
        }
        // cmdline holds the process name followed by a NUL byte; only the first 256 bytes are read
        // and the name is cut at the first NUL, e.g. com.example.game\0 gives com.example.game.
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int n = in.read(buffer);
            int end = 0;
            // A read result of -1 on an empty file is treated as 0 bytes, giving an empty name.
            while (end < Math.max(n, 0) && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        if (info == null) {
            return 0;
        }
        // getLongVersionCode from API 28 on; the int cast keeps only the low 32 bits, which drop
        // any versionCodeMajor.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) info.getLongVersionCode() : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null ? null : info.versionName;
    }

    /** MD5 of the signing certificate as lowercase hex, or null when there is none. */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignature(Context context) {
        PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        // GET_SIGNATURES fills signatures; only the first certificate is hashed.
        Signature[] signatures = info == null ? null : info.signatures;
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a Byte as an unsigned two-digit value, e.g. -1 becomes ff, so the
                // 16-byte MD5 gives 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    public static String getApplicationName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    private static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
