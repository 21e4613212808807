/*
 * A ViewPager that adds nothing of its own, offering the constructor for code and the one layout
 * inflation uses.
 */
package com.evtavex.gamehz.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The picture browser's pager.
 */
public class MyViewPager2 extends ViewPager {

    public MyViewPager2(Context context) {
        super(context);
    }

    public MyViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
