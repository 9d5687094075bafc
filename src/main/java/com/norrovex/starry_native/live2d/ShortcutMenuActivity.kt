/*
 * Activity that sets the activity_shortcut layout as its content in onCreate and then calls
 * initViews, so that views from the layout exist at that point.
 */
package com.norrovex.starry_native.live2d

import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.norrovex.starry_native.R

class ShortcutMenuActivity : AppCompatActivity() {
    private var live2dContainer: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shortcut)
        initViews()
    }

    private fun initViews() {

    }

    private fun moveView() {

    }
}
