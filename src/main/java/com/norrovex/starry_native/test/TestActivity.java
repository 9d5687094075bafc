/*
 * Shows the bitmap held by the LockscreenManager singleton as the background of an image view. A
 * toast says whether a bitmap was found. All of it runs once, in onCreate.
 */
package com.norrovex.starry_native.test;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norrovex.starry_native.R;
import com.norrovex.starry_native.lockscreen.LockscreenManager;

public class TestActivity extends AppCompatActivity {

    private ImageView ivBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ivBitmap = findViewById(R.id.iv_bitmap);

        // The bitmap is read only here, so one stored later is not shown until the activity is
        // created again. A null result takes the empty-image toast branch.
        Bitmap bitmap = LockscreenManager.Companion.getInstance().getBitmap();
        if (bitmap == null) {
            Toast.makeText(this, "空图片", Toast.LENGTH_SHORT).show();
        } else {
            // Passing the resources lets the drawable use the screen density. As a background, the
            // drawable is stretched to the view's bounds.
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            ivBitmap.setBackground(drawable);
            Toast.makeText(this, "锁屏截图预览", Toast.LENGTH_SHORT).show();
        }
    }
}
