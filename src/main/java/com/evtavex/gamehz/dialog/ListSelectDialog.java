/*
 * A full-width dialog anchored to the bottom of the screen that lists choices. setData rebuilds
 * one tappable row per NameValueBean. A tap passes that bean to the registered callback, if any,
 * and then dismisses the dialog. Back and a touch outside also close it, with no callback.
 */
package com.evtavex.gamehz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.NameValueBean;

import java.util.List;

/**
 * Bottom sheet listing the names of the given choices. A tap passes that choice to
 * OnSelectCallback and closes the sheet.
 */
public class ListSelectDialog extends Dialog {

    /**
     * Kept for inflating the rows in setData.
     */
    private Context context;

    private LinearLayout ll_list;

    /**
     * May be null, or set before or after setData; it is read at tap time, so the most recently
     * set callback is the one called.
     */
    private OnSelectCallback onSelectCallback;
    public void setOnSelectCallback(OnSelectCallback onSelectCallback){
        this.onSelectCallback=onSelectCallback;
    }

    public ListSelectDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);

        this.context = context;

        setContentView(R.layout.layout_listselectdialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window=getWindow();
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        WindowManager.LayoutParams params=window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity=Gravity.BOTTOM;
        window.setAttributes(params);

        ll_list = findViewById(R.id.ll_list);
    }

    /**
     * One row per choice, in the list's order.
     */
    public void setData(List<NameValueBean> list) {
        // Cleared first, so a second setData call replaces the rows instead of appending to them.
        ll_list.removeAllViews();
        for (final NameValueBean bean : list) {
            // Inflating against ll_list with attachToRoot false gives the row the container's
            // layout params without attaching it yet. The row layout's root must be a TextView for
            // the cast to hold.
            TextView tv_name = (TextView) LayoutInflater.from(context).inflate(R.layout.item_listselectdialog, ll_list, false);
            tv_name.setText(bean.name);
            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSelectCallback != null) {
                        onSelectCallback.select(bean);
                    }
                    // Dismisses even when no callback is set.
                    dismiss();
                }
            });
            ll_list.addView(tv_name);
        }
    }

    public interface OnSelectCallback {
        void select(NameValueBean nameValueBean);
    }

}
