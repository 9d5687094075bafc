/*
 * Bottom sheet with two tabs, installed apps and a fixed set of feature shortcuts, plus search
 * over the app list. onViewCreated finds the views and initViews builds lists, adapters, listeners
 * and a thread pool. The sheet then submits itself, so run calls initData off the main thread to
 * fill the lists and send message 1 to a main-looper handler that ends loading, enables search and
 * refreshes both adapters. Search rewrites appInfoList in place from the mTempAppInfoList
 * snapshot, and restore copies it back. onDestroy drops pending messages, clears and nulls lists,
 * context and handler, and shuts the pool down.
 */
package com.norrovex.starry_native.shortcut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrefrsousa.superbottomsheet.SuperBottomSheetFragment;
import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.utils.UiUtils;
import com.norrovex.starry_native.R;
import com.norrovex.starry_native.uitls.KeyboardUtils;
import com.norrovex.starry_native.uitls.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用与快捷方式列表的底部弹窗
 *
 */
public class BottomAppInfoSheet extends SuperBottomSheetFragment implements Runnable {

    // 快捷方式列表
    private List<AppInfo> shortcutList;
    // 应用列表
    private List<AppInfo> appInfoList;
    // 适配器
    private AppInfoAdapter appListAdapter;
    private AppInfoAdapter shortcutAdapter;
    /**
     * Set in onViewCreated and nulled in onDestroy; run checks it to skip loading once the sheet
     * is gone.
     */
    private Context context;
    // 线程池
    private ExecutorService executor;
    // 加载
    private View llProgress;
    // 应用、快捷方式列表
    private View llAppList;
    private View llShortcutList;
    // 背景
    private View bgAppList;
    private View bgShortcutList;
    private TextView tvAppList;
    private TextView tvShortcutList;
    private RecyclerView rvAppList;
    private RecyclerView rvShortcutList;
    // 检索内容
    private EditText edtSearch;
    // 清空搜索
    private View btnClose;

    /**
     * Stays true until the handler processes the load message; the app tab click reads it to
     * decide whether the progress view shows.
     */
    private boolean loading = true;

    // 点击
    private OnAppItemClickListener onAppItemClickListener;

    /**
     * Both adapters forward clicks here, and the field is read at click time, so it may be set
     * before or after the sheet is shown.
     */
    public void setOnAppItemClickListener(OnAppItemClickListener onAppItemClickListener) {
        this.onAppItemClickListener = onAppItemClickListener;
    }

    // 备份一下原来的数据
    private List<AppInfo> mTempAppInfoList = new ArrayList<>();

    /**
     * The view returned by super is not used; the inflated layout below is the sheet's content.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.layout_apps_bottom_sheet, container, false);
    }

    /**
     * Views must be found before initViews, which wires them, and the pool exists only after
     * initViews, so execute has to come last.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 获取上下文
        context = getContext();

        // 初始化当前页面view
        btnClose = view.findViewById(R.id.btn_close);
        edtSearch = view.findViewById(R.id.edt_search);
        llProgress = view.findViewById(R.id.ll_progress);
        llAppList = view.findViewById(R.id.ll_app_list);
        llShortcutList = view.findViewById(R.id.ll_shortcut_list);
        rvAppList = view.findViewById(R.id.rv_app_list);
        rvShortcutList = view.findViewById(R.id.rv_shortcut_list);
        bgAppList = view.findViewById(R.id.bg_app_list);
        bgShortcutList = view.findViewById(R.id.bg_shortcut_list);
        tvAppList = view.findViewById(R.id.tv_app_list);
        tvShortcutList = view.findViewById(R.id.tv_shortcut_list);

        // 初始化页面
        initViews();
        // 线程池开始加载数据
        executor.execute(this);
    }

    /**
     * Both lists are created before the adapters because each adapter keeps a reference to its
     * list, which later loads and searches change in place.
     */
    @SuppressLint("NotifyDataSetChanged")
    @SuppressWarnings("all")
    private void initViews() {

        // 建立线程池
        executor = Executors.newCachedThreadPool();

        // 初始化集合
        shortcutList = new ArrayList<>();
        appInfoList = new ArrayList<>();

        // 布局管理器
        rvAppList.setLayoutManager(new LinearLayoutManager(context));
        rvShortcutList.setLayoutManager(new LinearLayoutManager(context));

        // 适配器
        appListAdapter = new AppInfoAdapter(context, appInfoList);
        shortcutAdapter = new AppInfoAdapter(context, shortcutList);

        rvAppList.setAdapter(appListAdapter);
        rvShortcutList.setAdapter(shortcutAdapter);

        // Showing the app tab displays the progress view only while loading is true; the shortcut
        // tab always hides it.
        tvAppList.setOnClickListener(view -> {
            // 加载进度条
            llProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);

            llAppList.setVisibility(View.VISIBLE);
            bgAppList.setVisibility(View.VISIBLE);

            bgShortcutList.setVisibility(View.INVISIBLE);
            llShortcutList.setVisibility(View.INVISIBLE);

            tvAppList.setTextColor(Color.parseColor("#FFFFFF"));
            tvShortcutList.setTextColor(Color.parseColor("#313150"));
        });
        tvShortcutList.setOnClickListener(view -> {
            llAppList.setVisibility(View.INVISIBLE);
            bgAppList.setVisibility(View.INVISIBLE);

            bgShortcutList.setVisibility(View.VISIBLE);
            llShortcutList.setVisibility(View.VISIBLE);

            tvAppList.setTextColor(Color.parseColor("#313150"));
            tvShortcutList.setTextColor(Color.parseColor("#FFFFFF"));

            // 加载进度条
            llProgress.setVisibility(View.INVISIBLE);
        });

        // 点击
        appListAdapter.setOnAppItemClickListener((position, data) -> {
            if (onAppItemClickListener != null) {
                onAppItemClickListener.onClick(position, data);
            }
        });
        shortcutAdapter.setOnAppItemClickListener((position, data) -> {
            if (onAppItemClickListener != null) {
                onAppItemClickListener.onClick(position, data);
            }
        });

        // Search stays disabled until the handler enables it after the load, so filtering never
        // reads a half-filled snapshot.
        edtSearch.setEnabled(false);

        // 监听搜索
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button when the trimmed text is non-empty, so input of only
                // spaces hides it. Emptied text skips this branch, so restoreAllAppList hides the
                // button itself.
                if (s != null && !TextUtils.isEmpty(s)) {
                    // 搜索
                    String keyword = s.toString().trim();

                    // 已经删除完 视为不可见
                    btnClose.setVisibility(TextUtils.isEmpty(keyword) ? View.INVISIBLE : View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 监听退格事件
        edtSearch.setOnKeyListener((v, keyCode, event) -> {
            // Only the delete key is handled. The trimmed text is read as it stands when the key
            // event arrives, and returning false leaves the key to the EditText.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    String key = edtSearch.getText().toString().trim();
                    // 输入框已清空时恢复全部列表
                    if (TextUtils.isEmpty(key)) {
                        restoreAllAppList();
                    }
                    break;
            }
            return false;
        });
        // 回车键监听
        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action with non-empty trimmed text filters and hides the keyboard;
            // returning false lets the editor's default handling run too.
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    String key = edtSearch.getText().toString().trim();
                    // 有搜索内容
                    if (!TextUtils.isEmpty(key)) {
                        searchApp(key);
                        KeyboardUtils.hideSoftInput(edtSearch);
                    }
                    break;
            }
            return false;
        });

        // The clear button resets both the text and the list.
        btnClose.setOnClickListener(view -> restoreAllAppList());
    }

    /**
     * 恢复搜索后的全部列表数据
     */
    @SuppressLint("NotifyDataSetChanged")
    @SuppressWarnings("all")
    private void restoreAllAppList() {
        // Returns quietly once onDestroy has nulled the list. setText("") fires onTextChanged, but
        // its empty branch does nothing, hence the explicit hide.
        if (appInfoList == null) return;
        edtSearch.setText("");
        btnClose.setVisibility(View.INVISIBLE);

        // 恢复数据
        appInfoList.clear();
        // Copied back into the same list object the adapter holds, rather than replaced, so the
        // adapter sees the full list again.
        appInfoList.addAll(mTempAppInfoList);

        if (appListAdapter != null) {
            appListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 搜索对应的内容
     *
     * @param key 关键词
     */
    @SuppressLint("NotifyDataSetChanged")
    @SuppressWarnings("all")
    private void searchApp(String key) {
        // With no snapshot yet, the displayed list is left as it is.
        if (mTempAppInfoList == null || mTempAppInfoList.isEmpty()) return;
        if (appInfoList == null) return;

        List<AppInfo> tempList = new ArrayList<>();
        for (AppInfo tempAppInfo : mTempAppInfoList) {
            // Case-sensitive substring match on the name: key "Cam" keeps "Camera" but not
            // "camera".
            if (tempAppInfo.name.contains(key) || TextUtils.equals(key, tempAppInfo.name)) {
                tempList.add(tempAppInfo);
            }
        }

        // Replaced in place so the adapter, which holds this same list, shows only the matches.
        appInfoList.clear();
        appInfoList.addAll(tempList);

        if (appListAdapter != null) {
            appListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化相关数据
     */
    @SuppressLint("NotifyDataSetChanged")
    private void initData() {
        // Runs on the executor thread via run(); the adapters are notified only later, on the main
        // thread, by the handler. The fields are read once, as onDestroy may null them meanwhile.
        List<AppInfo> shortcutList = this.shortcutList, appInfoList = this.appInfoList, mTempAppInfoList = this.mTempAppInfoList;
        Context context = this.context;
        // Cleared first so each load holds exactly the six fixed feature entries, in this order.
        if (shortcutList != null) {
            shortcutList.clear();

            shortcutList.add(ShortcutManager.Companion.getInstance().getOurAppFeature(context, "密友弹屏"));
            shortcutList.add(ShortcutManager.Companion.getInstance().getOurAppFeature(context, "充电动画"));
            shortcutList.add(ShortcutManager.Companion.getInstance().getOurAppFeature(context, "耳机弹窗"));
            shortcutList.add(ShortcutManager.Companion.getInstance().getOurAppFeature(context, "祝福贺卡"));
            shortcutList.add(ShortcutManager.Companion.getInstance().getOurAppFeature(context, "倒数日"));
            shortcutList.add(ShortcutManager.Companion.getInstance().getOurAppFeature(context, "待办事项"));
        }

        // 重新设置应用数据
        if (appInfoList != null) {
            appInfoList.clear();
            appInfoList.addAll(SysUtils.getAllApplicationInfo(context, true));

            // 保存当前所有应用列表
            if (mTempAppInfoList != null) {
                // The snapshot is appended to, not cleared, and becomes the source that search and
                // restore copy from.
                mTempAppInfoList.addAll(appInfoList);
            }
        }
        // 结束进度条
        Handler handler = this.handler;
        // Read once into a local: after onDestroy the field is null and no message is sent.
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 处理加载数据的handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Ignores msg.what, so any message ends loading; each view and adapter is null-checked.
        @Override
        public void handleMessage(@NonNull Message msg) {

            loading = false;

            if (llProgress != null) {
                llProgress.setVisibility(View.INVISIBLE);
            }
            // 加载完数据再可以进行搜索
            if (edtSearch != null) {
                edtSearch.setEnabled(true);
            }
            if (appListAdapter != null) {
                appListAdapter.notifyDataSetChanged();
            }
            if (shortcutAdapter != null) {
                shortcutAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public int getPeekHeight() {
        // Integer math: a screen height of 2400 gives 2400 / 5 = 480, times 4 = 1920.
        return UiUtils.getScreenHeight(context) / 5 * 4;
    }

    @Override
    public int getExpandedHeight() {
        // Fully expanded, the sheet fills its parent.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    @SuppressWarnings("all")
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending load message so handleMessage never runs after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // 清空appinfo list的数据
        if (appInfoList != null) {
            appInfoList.clear();
            appInfoList = null;
        }
        if (shortcutList != null) {
            shortcutList.clear();
            shortcutList = null;
        }
        if (mTempAppInfoList != null) {
            mTempAppInfoList.clear();
            mTempAppInfoList = null;
        }
        handler = null;
        // With context null, a run not yet started returns without loading. A load already running
        // keeps its local references and finishes on the cleared lists.
        context = null;
        if (executor != null) {
            // shutdown accepts no new tasks but does not interrupt a load in progress.
            executor.shutdown();
        }
        // Also shuts down the holder activity obtained from GameCore on every destroy.
        GameCore.GLOBAL.obtainHolderActivity().shutdown();
    }

    @Override
    public void run() {
        // Runs on the pool thread, and returns if the sheet was destroyed before the task started.
        if (context == null) return;
        // 加载所有数据
        initData();
    }

}
