/*
 * Wraps the three title-bar views of an activity whose layout already holds them. The constructor
 * looks the views up and wires both clicks, after which setTitle, setRight and setOnRightClick may
 * follow in any order.
 */
package com.evtavex.gamehz.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.evtavex.gamehz.R;

/**
 * Binds the screen's title bar (layout_secondtitle): back finishes the activity, tv_right stays
 * hidden until setRight.
 */
public class SecondTitle {

    private TextView tv_back;
    private TextView tv_title;
    private TextView tv_right;

    private OnRightClick onRightClick;
    public void setOnRightClick(OnRightClick onRightClick) {
        this.onRightClick = onRightClick;
    }

    /**
     * Call after setContentView: an id missing from the layout gives a null view, and the listener
     * calls below then throw.
     */
    public SecondTitle(final Activity activity) {
        tv_back = activity.findViewById(R.id.tv_back);
        tv_title = activity.findViewById(R.id.tv_title);
        tv_right = activity.findViewById(R.id.tv_right);

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so a handler set after construction still takes
                // effect; until one is set, clicks do nothing.
                if (onRightClick != null) {
                    onRightClick.action(tv_right);
                }
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Shows tv_right with the text and, at its right, the drawable (none when null).
     */
    public void setRight(String text, Drawable drawable) {
        tv_right.setText(text);
        tv_right.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        tv_right.setVisibility(View.VISIBLE);
    }

    public interface OnRightClick {
        /**
         * Receives the right-hand view itself, so the handler can change its text or icon.
         */
        void action(TextView tv_right);
    }
}
