// Stand-in for com.andrefrsousa.superbottomsheet.SuperBottomSheetFragment (SuperBottomSheet, not
// served), on AndroidX's AppCompatDialogFragment: a dialog pinned to the bottom of the screen,
// full width, as tall as getPeekHeight() but no taller than getExpandedHeight().
package com.andrefrsousa.superbottomsheet;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialogFragment;

public class SuperBottomSheetFragment extends AppCompatDialogFragment {

    /** The sheet's height in pixels; half the screen unless overridden. */
    public int getPeekHeight() {
        return getResources().getDisplayMetrics().heightPixels / 2;
    }

    /** The sheet's largest height in pixels, or MATCH_PARENT for the whole screen. */
    public int getExpandedHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) return;
        int peek = getPeekHeight();
        int expanded = getExpandedHeight();
        // The sheet stays at this height and cannot be dragged, unlike the library's sheet, which
        // expands toward getExpandedHeight.
        int height = expanded >= 0 && expanded < peek ? expanded : peek;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }
}
