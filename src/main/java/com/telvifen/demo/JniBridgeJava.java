/*
 * Connects Java to the native live2d library. Each instance registers under its uuid in a static
 * map, so static callbacks from native code can find it. Instances forward touches and lifecycle
 * calls to native methods and play a voice when native code reports a motion change. A motion
 * change takes audio and bubble text from the model or from custom data, clamps the play time and
 * tells native code when the motion ends. The static context and activity must be set before file
 * loading, voice playback or MoveTaskToBack.
 */
package com.telvifen.demo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class JniBridgeJava {

    private static final String LIBRARY_NAME = "live2d";
    private static Activity _activityInstance;
    private static Context _context;
    /**
     * Keys are String.valueOf(uuid), the same int native code sends back; the concurrent map
     * allows lookups and removals from different threads.
     */
    private static Map<String,JniBridgeJava> m_bridges = new ConcurrentHashMap<>();
    /**
     * A random 32-bit value from a UUID hash; if two bridges share it, the later one replaces the
     * earlier in m_bridges.
     */
    public int uuid = UUID.randomUUID().hashCode();
    public Live2dView live2dView;
    public Live2DEventListener m_Live2DEventListener = null;

    private Live2dCustomData m_customData = new Live2dCustomData();

    public AudioDecoder _decoder = null;
    /**
     * The bridge stays reachable from the static map from construction until destroy removes it.
     */
    public JniBridgeJava(){m_bridges.put(String.valueOf(uuid),this);  }

    /**
     * 清理资源，如果不用了就调用一下
     */
    public void destroy(){
        // Native teardown runs first; then the bridge leaves the map, so later callbacks for this
        // uuid are logged and dropped; last, any playing voice stops.
        nativeOnStop();
        nativeOnDestroy();
        m_bridges.remove(String.valueOf(uuid));
        if(_decoder != null){
            _decoder.stop();
            _decoder = null;
        }
    }
    /**
     * 设置自定义数据
     */

    public void setCustomData(Live2dCustomData customData)
    {
        m_customData = customData;
        // Entries whose text and audio are both empty are dropped, so three speaks with one blank
        // entry become two. A null or empty array is kept as is, and the passed object is changed
        // in place.
        if(m_customData.speaks != null && m_customData.speaks.length > 0)
        {
            List<Live2dSpeakData> filters = new ArrayList<>();
            for (Live2dSpeakData data:m_customData.speaks)
            {
                if(data.text.isEmpty() && data.audio.isEmpty()){

                }else{
                    filters.add(data);
                }
            }
            m_customData.speaks = filters.toArray(new Live2dSpeakData[filters.size()]);
        }
    }

    public float currentX = 0.0f;
    public float currentY = 0.0f;
    public float preX = 0.0f;
    public float preY = 0.0f;

    //获取点击互动事件
    public void onTouchEventx(MotionEvent event)
    {
        if ( null != m_Live2DEventListener ) {
            m_Live2DEventListener.onTouchEventx(event);
        }
    }

    /**
     * Each touch method stores the point as current, notifies the listener, forwards it to native
     * code and then stores it as previous, so after the call preX and preY equal currentX and
     * currentY.
     */
    public void touchBegin(float x,float y)
    {
        currentX = x;
        currentY = y;

        if ( null != m_Live2DEventListener ) {
            m_Live2DEventListener.onTouchBegin(x, y);
        }
        nativeOnTouchesBegan(x,y);
        preX = x;
        preY = y;
    }
    public void touchEnd(float x,float y)
    {
        currentX = x;
        currentY = y;

        if ( null != m_Live2DEventListener ) {
            m_Live2DEventListener.onTouchEnd(x, y);
        }
        nativeOnTouchesEnded(x,y);
        preX = x;
        preY = y;
    }
    public void touchMove(float x,float y)
    {
        currentX = x;
        currentY = y;

        if ( null != m_Live2DEventListener ) {
            m_Live2DEventListener.onTouchMove(x, y);
        }
        nativeOnTouchesMoved(x,y);
        preX = x;
        preY = y;
    }

    public void setListener(Live2DEventListener event)
    {
        m_Live2DEventListener = event;
    }

    public void onChangeMotion(String sceneId, final String _audioFile, float x, float y)
    {
        String audioFile = _audioFile;
        final String text;
        // With useCustom the model's own audio is dropped, so only custom speaks can give sound.
        if(m_customData != null && m_customData.useCustom == true)
        {
            //使用自定义数据时忽略模型自带的音频
            audioFile = "";
        }
        if(audioFile.isEmpty() == true)
        {
            // A random speak is chosen only when no audio is left. Its audio fills the empty name
            // if it has one, and its text becomes the bubble. Kept model audio always comes with
            // empty text, so no bubble shows.
            if(m_customData != null && m_customData.speaks != null && m_customData.speaks.length > 0)
            {
                Random random = new Random();
                Live2dSpeakData speak = m_customData.speaks[random.nextInt(m_customData.speaks.length)];
                audioFile = speak.audio.isEmpty() == true ? audioFile : speak.audio;
                text = speak.text.isEmpty() == true ? "" : speak.text;
            }else
            {
                text = "";
            }
        }else{
            text = "";
        }
        // Clamped to 2000–15000 ms: no audio gives 0, raised to 2000; a 20000 ms clip drops to
        // 15000; a 5000 ms clip stays.
        long duration  =  PlayVoice(audioFile);
        //检查时间范围
        if(duration > 15000){
            duration = 15000;
        }else if(duration < 2000){
            duration = 2000;
        }
        // Native code gets an absolute end time on the elapsedRealtime clock, e.g. now 100000 plus
        // 2000 ms gives 102000.
        nativeSetValidTime(SystemClock.elapsedRealtime() + duration);

        if(text.isEmpty() == false)
        {
            if(live2dView != null)
            {
                final long finalWaitTime = duration;
                // The view updates on the main looper, while the listener below is called on the
                // current thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run()
                    {
                        live2dView.onDisplayBubble(text, x, y, finalWaitTime);
                    }
                });
            }
            if ( null != m_Live2DEventListener ) {
                m_Live2DEventListener.onDisplayBubble(text,x,y,duration);
            }
        }
    }

    public static void SetContext(Context context) {
        _context = context;
    }


    public static void SetActivityInstance(Activity activity) {
        _activityInstance = activity;
    }

    /**
     * A leading slash means an absolute disk path; anything else is read as an asset name.
     */
    public static byte[] LoadFile(String fileName) {
        byte[] buffer;
        if(fileName.startsWith("/")) {
            buffer = LoadFileFromDisk(fileName);
        }else{
            buffer = LoadFileFromAsset(fileName);
        }
        return buffer;
    }

    /**
     * Native callback that runs the listener on the main thread with the last touch point stored
     * on the bridge.
     */
    public static void onTransparentRegionFromNative(int uuid){

        final JniBridgeJava bridge = m_bridges.get(String.valueOf(uuid));
        if(bridge == null){
            Log.e("JniBridgeJava","not found JniBridgeJava: " + uuid);
            return;
        }
        Log.e("JniBridgeJava","onTransparentRegionFromNative");
        if (null != bridge.m_Live2DEventListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //暴露给主界面的接口
                    bridge.m_Live2DEventListener.onTransparentRegion(bridge.currentX, bridge.currentY);
                }
            });
        }
    }

    /**
     * Native entry for motion changes; an unknown uuid is logged and ignored.
     */
    public static void OnChangeMotionFromNative(int uuid,String sceneId, String _audioFile, float x, float y){
        JniBridgeJava bridge = m_bridges.get(String.valueOf(uuid));
        if(bridge == null){
            Log.e("JniBridgeJava","not found JniBridgeJava: " + uuid);
            return;
        }
        bridge.onChangeMotion(sceneId,_audioFile,x,y);
    }

    public static byte[] LoadFileFromAsset(String fileName) {
        // Returns an empty array on IOException; the size comes from available() and is filled by
        // a single read call.
        byte[] ret = "".getBytes();

        InputStream is = null;
        try {
            is = _context.getAssets().open(fileName);

            int size = is.available();
            byte[] buf = new byte[size];
            is.read(buf, 0, size);

            ret = buf;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    public static byte[] LoadFileFromDisk(String fileName) {
        byte[] ret = "".getBytes();

        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(new File(fileName), "r");
            // The length is cast to int and read with one read call; on failure an empty array is
            // returned.
            int len = (int) file.length();

            byte[] buf = new byte[len];
            file.read(buf, 0, len);

            ret = buf;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    public native void nativeOnPause();
    public native void nativeOnStart(int uuid);
    public native void nativeOnStop();
    public native void nativeOnDestroy();
    public native void nativeOnSurfaceCreated();
    public native void nativeOnSurfaceChanged(int width, int height);
    public native void nativeOnDrawFrame();
    public native void nativeOnOpenglRelease();
    public native void nativeChangeScene(String sceneId,String extData);
    public native void nativeOnTouchesBegan(float x,float y);
    public native void nativeOnTouchesEnded(float x,float y);
    public native void nativeOnTouchesMoved(float x,float y);
    public native void nativeSetTranslate(float x,float y);
    public native void nativeSetScale(float scale);
    public native void nativeSetValidTime(long endTime);
    public native void nativeSetExcludeMotions(String excludeMotions); // 过滤不需要触发的动作名称
    /**
     * The previous voice is stopped before a new one starts, so each bridge has at most one active
     * decoder. An empty name returns 0 once that stop is done. If play throws, the error is
     * printed and the new decoder's duration is still returned.
     */
    public long PlayVoice(String fileName){
        if(_decoder != null){
            _decoder.stop();
            _decoder = null;
        }

        if(fileName.isEmpty() == true){
            return 0;
        }

        _decoder = new AudioDecoder(_context);

        try {
            _decoder.play(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return _decoder.duration;
    }
    public static long GetElapsedRealtime()
    {
        return SystemClock.elapsedRealtime();
    }
    static {
        // Loaded at class initialization, before any native method here can run.
        System.loadLibrary(LIBRARY_NAME);
    }
    public static void MoveTaskToBack()
    {
        // Needs SetActivityInstance first; true moves the task back even if this activity is not
        // its root.
        _activityInstance.moveTaskToBack(true);
    }
}
