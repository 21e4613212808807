/*
 * Shows a centered dialog, 90% of screen width, where the user types a new nickname. OK trims the
 * input and rejects blank text with a toast, keeping the dialog open; otherwise it hands the text
 * to the optional OK callback and dismisses. Cancel calls the optional cancel callback and
 * dismisses. Callbacks may be set any time before a button is tapped.
 */
package com.evtavex.gamehz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.utils.ToastUtil;

public class AlterNicknameDialog extends Dialog {

    private Context context;

    private TextView tv_cancel;
    private TextView tv_ok;
    private EditText et_nickname;

    /**
     * Both callbacks are optional; a null one is skipped and the dialog still closes.
     */
    private OnOkCallback onOkCallback;
    public void setOnOkCallback(OnOkCallback onOkCallback){
        this.onOkCallback=onOkCallback;
    }
    private OnCancelCallback onCancelCallback;
    public void setOnCancelCallback(OnCancelCallback onCancelCallback){
        this.onCancelCallback=onCancelCallback;
    }

    public AlterNicknameDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);

        this.context = context;

        // The layout must be set before initViews looks up its views, or findViewById returns
        // null.
        setContentView(R.layout.layout_alternickname);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window=getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // On a 1080-pixel-wide screen this gives 972 pixels.
        params.width = (int) (dm.widthPixels * 0.9);
        params.gravity=Gravity.CENTER;
        window.setAttributes(params);

        initViews();
        setListeners();
    }

    private void initViews() {
        et_nickname = findViewById(R.id.et_nickname);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok = findViewById(R.id.tv_ok);
    }

    private void setListeners() {
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCancelCallback!=null) {
                    onCancelCallback.cancel();
                }
                dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because of the trim, input made only of spaces counts as empty below.
                String nickname = et_nickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.showShort(context, "昵称不能为空");
                    // Returning without dismiss leaves the dialog open so the user can correct the
                    // nickname.
                    return;
                }
                if (onOkCallback!=null) {
                    onOkCallback.ok(nickname);
                }
                dismiss();
            }
        });
    }

    public interface OnOkCallback {
        void ok(String nickname);
    }

    public interface OnCancelCallback {
        void cancel();
    }

}
