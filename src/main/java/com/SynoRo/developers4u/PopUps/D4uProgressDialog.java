package com.SynoRo.developers4u.PopUps;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog that spins the given drawable while a request runs.
 */
public class D4uProgressDialog extends ProgressDialog {

    public D4uProgressDialog(Context context, int iconResource) {
        super(context);
        // The drawable given below is shown only in indeterminate mode, so this call must come
        // first.
        setIndeterminate(true);
        setIndeterminateDrawable(context.getResources().getDrawable(iconResource));
    }
}
