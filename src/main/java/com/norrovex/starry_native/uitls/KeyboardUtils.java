/*
 * Static helpers that hide, show or toggle the soft keyboard through InputMethodManager, for an
 * activity's focused view or for a given EditText.
 */
package com.norrovex.starry_native.uitls;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * Throwing here stops even reflective instantiation of this class, which holds only static
     * methods.
     */
    private KeyboardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void hideSoftInput(final Activity activity) {
        if (activity == null) return;
        View v = activity.getCurrentFocus();
        // With nothing focused, a new view stands in so the call below still has a view to take a
        // window token from.
        if (v == null) v = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void hideSoftInput(final EditText et) {
        if (et == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling flips the keyboard: it is shown if hidden and hidden if shown, with SHOW_FORCED
        // applied when it is shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    public static void showSoftInput(Context context, EditText etSearch) {
        // The EditText is made focusable and given focus first, because the input method shows the
        // keyboard for the focused view.
        etSearch.setFocusable(true);
        etSearch.setFocusableInTouchMode(true);
        etSearch.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(etSearch, 0);
    }


}
