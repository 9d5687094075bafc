/*
 * Assorted static helpers. They list launchable installed apps as AppInfo items, format a
 * millisecond timestamp, decide whether the current hour is daytime, and read an asset as one
 * string passed through AESUtils.decode. They share no state, and isDaytime needs GameCore.GLOBAL
 * to supply the application.
 */
package com.norrovex.starry_native.uitls;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.utils.AESUtils;
import com.norrovex.starry_native.shortcut.AppInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SysUtils {
    // 获得本地所有的应用程序信息
    public static ArrayList<AppInfo> getAllApplicationInfo(Context context, boolean isFiltered) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        // 查询所有已经安装的应用程序
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo info : packageInfos) {
            // 获取应用程序信息
            AppInfo appInfo = new AppInfo();
            // Icon and label are loaded before the launch-intent check, so packages skipped below
            // still have their icon loaded.
            appInfo.drawable = info.applicationInfo.loadIcon(packageManager);
            appInfo.name = packageManager.getApplicationLabel(info.applicationInfo).toString();
            appInfo.pkgName = info.applicationInfo.packageName;
            final int applicationFlags = info.applicationInfo.flags;
            // Packages with no launch intent are skipped whatever isFiltered says.
            if (context.getPackageManager().getLaunchIntentForPackage(appInfo.pkgName) == null) {
                continue;
            }
            // With isFiltered false, every launchable app is kept. With it true, apps whose flags
            // carry FLAG_SYSTEM are dropped: a flags value of 0x1 fails the test, while 0x0
            // passes.
            if (!isFiltered || (applicationFlags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(appInfo);
            }
        }
        return apps;
    }

    public static String timeStamp2Date(long timestamp) {
        String format = "yyyy-MM-dd HH:mm:ss";
        // A new formatter is made on each call, using the default locale and time zone. The
        // timestamp is milliseconds since the epoch, so 0 gives 1970-01-01 00:00:00 when the zone
        // is UTC.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    public static boolean isDaytime() {
        if (DateFormat.is24HourFormat(GameCore.GLOBAL.obtainApplication())) {
            int hour24 = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Daytime runs from 6:00 up to 17:59, so hour 18 returns false.
            return hour24 >= 6 && hour24 < 18;
        } else {
            Calendar c = Calendar.getInstance();
            int hour12 = c.get(Calendar.HOUR);//HOUR是12小时制,HOUR_OF_DAY是24小时制
            int am_pm = c.get(Calendar.AM_PM);
            // Calendar.HOUR runs from 0 to 11, so AM hours 6–11 and PM hours 0–5 cover the same
            // 6:00–17:59 window as the 24-hour branch. For example, 3 PM is HOUR 3 with PM and
            // returns true.
            if (am_pm == Calendar.AM) {
                return hour12 >= 6 && hour12 <= 12;
            } else {
                return hour12 >= 0 && hour12 < 6;
            }
        }
    }


    public static String readAssetsString(Context context, String assetsName) {
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            AssetManager am = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(am.open(assetsName)));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so the lines are joined with no separator
                // before decoding.
                sb.append(line);
            }
            return AESUtils.decode(sb.toString(), "");
        } catch (Exception e) {
            Log.e("readAssetsString", "aesKey: " + "" + ", assetsName: " + assetsName);
            e.printStackTrace();
        } finally {
            // Closing in finally releases the asset stream on the success path and on the failure
            // path alike.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when opening, reading or decoding threw, so null signals failure to the
        // caller.
        return null;
    }
}
