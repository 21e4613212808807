/*
 * Shows a centered confirm dialog, 90% of screen width, with caller-supplied text and OK and
 * Cancel buttons. Each button first calls its optional callback, then dismisses. Views are bound
 * in the constructor, so setContent can be called any time after construction.
 */
package com.evtavex.gamehz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtavex.gamehz.R;

public class CommonDialog extends Dialog {

    private Context context;

    private TextView tv_cancel;
    private TextView tv_ok;
    private TextView tv_content;

    private OnOkCallback onOkCallback;
    public void setOnOkCallback(OnOkCallback onOkCallback){
        this.onOkCallback=onOkCallback;
    }
    private OnCancelCallback onCancelCallback;
    public void setOnCancelCallback(OnCancelCallback onCancelCallback){
        this.onCancelCallback=onCancelCallback;
    }


    /**
     * The layout must be set before initViews, and views must be bound before setListeners
     * attaches handlers to them.
     */
    public CommonDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);

        this.context = context;

        setContentView(R.layout.layout_commondialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window=getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        params.width = (int) (dm.widthPixels * 0.9);
        params.gravity=Gravity.CENTER;
        window.setAttributes(params);

        initViews();
        setListeners();
    }

    private void initViews() {
        tv_content = findViewById(R.id.tv_content);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok = findViewById(R.id.tv_ok);
    }

    private void setListeners() {
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog with back or an outside touch skips this callback, since only
                // the button calls it.
                if (onCancelCallback!=null) {
                    onCancelCallback.cancel();
                }
                dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK has no input to validate, so it calls back whenever a callback is set and
                // always dismisses.
                if (onOkCallback!=null) {
                    onOkCallback.ok();
                }
                dismiss();
            }
        });
    }

    /**
     * Replaces the whole message; it can be called again to change the text while the dialog is
     * showing.
     */
    public void setContent(String content) {
        tv_content.setText(content);
    }

    public interface OnOkCallback {
        void ok();
    }

    public interface OnCancelCallback {
        void cancel();
    }

}
