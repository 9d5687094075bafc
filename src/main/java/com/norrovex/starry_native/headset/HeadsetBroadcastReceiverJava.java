/*
 * Listens for Bluetooth link and wired headset broadcasts and tells HeadsetEffectManager to show
 * or hide its view. Public static flags hold state between broadcasts: ACL_CONNECT_STATE follows
 * ACL link events, and HEADSET_RUNNING stops a Bluetooth headset from triggering display twice
 * before the link drops. The Bluetooth display path needs the ACL connect broadcast to arrive
 * before the headset connection-state change. A wired plug event with state 1 shows the view and
 * state 0 hides it.
 */
package com.norrovex.starry_native.headset;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrozo.game.core.GameCore;

public class HeadsetBroadcastReceiverJava extends BroadcastReceiver {

   public static boolean ACL_CONNECT_STATE = false;
   public static boolean CONNECT_STATE = false;
   public static boolean HEADSET_RUNNING = false;

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      GameCore.LOGGER.info("HeadsetBroadcastReceiver --> 蓝牙广播 action = " + action);
      if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
         GameCore.LOGGER.info("HeadsetBroadcastReceiver --> 蓝牙设备已连接");
         ACL_CONNECT_STATE = true;
      } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
         GameCore.LOGGER.info("HeadsetBroadcastReceiver --> 蓝牙设备已断开");
         ACL_CONNECT_STATE = false;
         // Clearing this lets the next Bluetooth headset connection show the view again.
         HeadsetBroadcastReceiverJava.HEADSET_RUNNING = false;
         HeadsetEffectManager.Companion.getInstance().dismissView();
      } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) { //判断耳机
         // Any connection-state change counts, whatever the new state, as long as an ACL link is
         // up and no display is already running.
         if (ACL_CONNECT_STATE && !HEADSET_RUNNING){
            HeadsetBroadcastReceiverJava.HEADSET_RUNNING = true;
            GameCore.LOGGER.info("HeadsetBroadcastReceiver --> 蓝牙耳机已连接");
            HeadsetEffectManager.Companion.getInstance().displayView(context, HeadsetType.BLUETOOTH, intent);
         }
      } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
         // Plug broadcasts without a "state" extra are ignored, and states other than 0 and 1 do
         // nothing.
         if (intent.hasExtra("state")) {
            if (intent.getIntExtra("state", 0) == 0) {
               GameCore.LOGGER.info("HeadsetBroadcastReceiver --> 耳机已断开");
               HeadsetEffectManager.Companion.getInstance().dismissView();
            } else if (intent.getIntExtra("state", 0) == 1) {
               GameCore.LOGGER.info("HeadsetBroadcastReceiver --> 耳机已连接");
               HeadsetEffectManager.Companion.getInstance().displayView(context, HeadsetType.LINE, intent);
            }
         }
      }
   }
}
