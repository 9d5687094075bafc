/*
 * Checks and requests the floating-window permission on Vivo devices through vendor content
 * providers and settings activities. Each public method builds an ordered list of candidates and
 * hands it to a private recursive helper, which tries index 0, then 1, and so on until one
 * answers. The check queries each provider for this app's row and reads its mode column. The
 * request starts the first settings screen that launches without throwing, so earlier list entries
 * take precedence.
 */
package com.norrovex.starry_native.flutter_emas_push.floating.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class VivoUtils {

    private static final String TAG = "VivoUtils";

    /**
     * Vivo权限检测
     *
     * @param context
     * @return true 有悬浮窗权限，false 无悬浮窗权限
     */
    public static boolean vivoPermissionCheck(Context context) {
        int result = 0;
        List<String[]> dataList = new ArrayList<String[]>();
        dataList.add(new String[]{"content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp", "currentlmode"});
        dataList.add(new String[]{"content://com.vivo.permissionmanager.provider.permission/float_window_apps", "currentmode"});
        result = vivoPermissionCheck(context, 0, dataList);
        // Only a mode of 0 counts as granted; any other stored mode, no row in every provider, or
        // an error gives false.
        return result == 0;
    }

    /**
     * Vivo权限检测
     *
     * @param context 上下文对象
     * @param i       当前检查的列表下标
     * @param list    待检查的 provider 地址及字段名列表
     * @return 0 有悬浮窗权限(如果应用有后台开启的activity，此方法可能不可信)，1 无权限或不能确定
     */
    private static int vivoPermissionCheck(Context context, int i, List<String[]> list) {
        // Running past the last candidate means no provider answered, which is reported as 1 (no
        // permission or unknown).
        if (i >= list.size()) {
            return 1;
        }
        String[] args = list.get(i);
        Uri uri = Uri.parse(args[0]);
        String selection = "pkgname = ?";
        // Rows are filtered to this app's package; a null cursor, as when the provider is absent,
        // moves on to the next candidate.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, new String[]{context.getPackageName()}, null);
        try {
            if (cursor != null) {
                cursor.getColumnNames();
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(args[1]);
                    // The first matching row's mode is returned as it is, and later providers are
                    // not consulted.
                    int result = cursor.getInt(index);
                    cursor.close();
                    return result;
                } else {
                    cursor.close();
                    // An empty result means this provider has no record for the app, so the next
                    // one is tried.
                    return vivoPermissionCheck(context, i + 1, list);
                }
            } else {
                return vivoPermissionCheck(context, i + 1, list);
            }
        } catch (Exception e) {
        }

        if (null != cursor) {
            cursor.close();
        }

        // Reached only when reading the cursor threw, and the failure is treated as no permission.
        return 1;
    }

    /**
     * Vivo权限申请
     *
     * @param context
     */
    public static void applyVivoPermission(Context context) {
        String name = context.getPackageName();

        List<String[]> dataList = new ArrayList<String[]>();
        // Entries with a third element pass the package name as the "packagename" extra;
        // two-element entries open the screen without it.
        dataList.add(new String[]{"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.FloatWindowManagerActivity", name});
        dataList.add(new String[]{"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager", name});
        dataList.add(new String[]{"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity", name});
        dataList.add(new String[]{"com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity"});
        dataList.add(new String[]{"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity"});
        dataList.add(new String[]{"com.iqoo.secure", "com.iqoo.secure.MainGuideActivity"});
        dataList.add(new String[]{"com.iqoo.secure", "com.iqoo.secure.MainActivity"});
        applyVivoPermission(context, 0, dataList);
    }

    /**
     * Returns true once any activity starts; startActivity throws for a component that cannot be
     * launched, and the catch then tries the next entry.
     */
    private static boolean applyVivoPermission(Context context, int i, List<String[]> list) {
        if (i >= list.size()) {
            return false;
        }
        try {
            String[] args = list.get(i);
            ComponentName componentName = new ComponentName(args[0], args[1]);
            Intent intent = new Intent();
            // NEW_TASK is required when the context is not an Activity, such as an application or
            // service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (args.length >= 3) {
                intent.putExtra("packagename", args[2]);
            }
            intent.setComponent(componentName);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return applyVivoPermission(context, i + 1, list);
        }
    }

}
