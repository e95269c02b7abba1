package com.SynoRo.developers4u.UtilityFunctions;

import android.content.res.Resources;

public class DPDensity {

    /*
    * Convert DP to its PX equivalent.
    * DP to PX (and vice versa) is based on the principle that:
    *     Current DPI of the hardware device / 160
    * This function requires a reference to the applications resource files
    * */
    public static int getPxFromDP(int iDp, Resources res) {
        float scale = res.getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest; e.g. 10dp at density 1.5 gives 15px, 3dp
        // at 1.5 gives 4.5+0.5, so 5px.
        return (int) (iDp * scale + 0.5f);
    }  //getPxFromDP
}
