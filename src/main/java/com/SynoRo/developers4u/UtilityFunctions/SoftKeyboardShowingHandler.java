/*
 * Given an EditText, shows the soft keyboard when that field has focus, then tells the listener
 * whether the input method is accepting text. Clicks are received but do nothing.
 */
package com.SynoRo.developers4u.UtilityFunctions;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyboardShowingHandler implements View.OnClickListener {

    private Context context;

    private OnKeyboardShownListener caller;

    /**
     * Receives true when the InputMethodManager reports it is accepting text, otherwise false.
     */
    public interface OnKeyboardShownListener {
        public void isKeyboardShowing(boolean bIsShowing);
    }

    public SoftKeyboardShowingHandler(OnKeyboardShownListener callerclass, Context ctx) {
        caller = callerclass;
        context = ctx;
    }

    /**
     * The cast throws ClassCastException for any view that is not an EditText. A null view passes
     * the cast and is skipped.
     */
    private void isKeyboardShowing(View v) {
        EditText r = (EditText)v;
        if(r != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(r.hasFocus())
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

            // The state is read right after the toggle, so it reflects that call.
            if(imm.isAcceptingText()) {
                caller.isKeyboardShowing(true);
            }else{
                caller.isKeyboardShowing(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Nothing to implement yet
    }

}
