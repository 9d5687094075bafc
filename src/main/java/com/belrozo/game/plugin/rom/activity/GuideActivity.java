/*
 * Guide page that animates its tips view on creation and closes on the first touch.
 */
package com.belrozo.game.plugin.rom.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belrozo.game.plugin.rom.utils.GuideUtils;
import com.xl.rom.R;

/**
 * 权限申请引导页面
 */
public class GuideActivity extends AppCompatActivity {

    private View root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide);
        root = findViewById(R.id.root);
        GuideUtils.playGuideAnimation(findViewById(R.id.ll_tips));
        // Returning false leaves the touch unconsumed; finish() alone closes the page.
        root.setOnTouchListener((view, motionEvent) -> {
            finish();
            return false;
        });
    }
}
