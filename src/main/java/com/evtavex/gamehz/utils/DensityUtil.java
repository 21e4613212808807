package com.evtavex.gamehz.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels, rounded. For example, 15 dp at density 3 gives 45 px.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
