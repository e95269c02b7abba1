/*
 * Toggles the soft keyboard for an EditText, getting the InputMethodManager from the field's own
 * Context.
 */
package com.SynoRo.developers4u.UtilityFunctions;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyboardToggle {

    // Toggles the soft keyboard when the given EditText has focus
    public void toggleSoftKeyboard(EditText r) {
        Context context = r.getContext();
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toggle flips the current state, so an open keyboard closes. An unfocused field
        // leaves it unchanged.
        if(r.hasFocus())
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    }

}
