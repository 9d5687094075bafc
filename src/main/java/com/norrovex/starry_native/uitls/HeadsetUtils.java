/*
 * Static helpers that read Bluetooth and audio state. They give a device's battery level through a
 * hidden method reached by reflection, the media volume as a percentage, and the bonded Bluetooth
 * devices as HeadsetEntity objects. The methods share no state and can be called in any order.
 */
package com.norrovex.starry_native.uitls;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;

import com.belrozo.game.core.GameCore;
import com.google.gson.Gson;
import com.norrovex.starry_native.headset.HeadsetEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HeadsetUtils {


    // 获取耳机电池电量
    public static int getHeadsetBatteryLevel(BluetoothDevice device) {
        try {
            // getBatteryLevel is not public API, so it is looked up by reflection. If it is
            // missing or the device is null, the exception is caught and -1 is returned.
            Method method = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel");
            method.setAccessible(true);
            int batteryLevel = (int) method.invoke(device);
            GameCore.LOGGER.info("HeadsetBroadcastReceiver --> 蓝牙耳机电量 = " + batteryLevel);
            return batteryLevel;
        } catch (Exception e) {
            e.printStackTrace();
            GameCore.LOGGER.info("HeadsetBroadcastReceiver --> 不支持获取蓝牙耳机电量");
        }
        return -1;
    }


    // 获取当前系统的媒体音量
    public static int getMusicVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //获取系统支持的最大音量
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //获取当前的媒体音量
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Scales the volume to 0–100, rounded to the nearest whole number: volume 7 of max 15
        // gives 7/15*100 = 46.67, returned as 47.
        return Math.round(volume * 1.0f / max * 100.0f);
    }


    public static List<HeadsetEntity> getBluetoothHeadsetList() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        GameCore.LOGGER.debug("=======getBluetoothHeadsetList========1====>");
        // When there are no bonded devices the result is null rather than an empty list, so
        // callers must check for null.
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            return null;
        }
        List<HeadsetEntity> devices = new ArrayList<>();
        // Every bonded device is listed whatever its type, in the set's iteration order.
        for (BluetoothDevice device : bondedDevices) {
            HeadsetEntity headset = new HeadsetEntity("", device.getName(), device.getAddress());
            devices.add(headset);
        }
        GameCore.LOGGER.debug("=======getBluetoothHeadsetList========2====>" + new Gson().toJson(devices));
        return devices;
    }
}
