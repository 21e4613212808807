/*
 * Shows a centered result dialog that displays either its success panel or its failure panel,
 * chosen once by the constructor flag. The user can close it with back, with a touch outside, or
 * with the re-input button, which only dismisses it.
 */
package com.evtavex.gamehz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evtavex.gamehz.R;

public class CheckDialog extends Dialog {

    private final Button button_re_input;
    private final LinearLayout ll_check_fail;
    private final LinearLayout ll_check_success;
    private Activity context;

    /**
     * isSuccess is fixed for the dialog's life; no method switches panels later, so a new result
     * needs a new dialog.
     */
    public CheckDialog(@NonNull Activity context, boolean isSuccess) {
        super(context, R.style.MyDialogStyle);

        this.context = context;

        setContentView(R.layout.layout_checkdialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window=getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        params.width = (int) (dm.widthPixels * 0.9);
        params.gravity= Gravity.CENTER;
        window.setAttributes(params);

        ll_check_fail = findViewById(R.id.ll_check_fail);
        ll_check_success = findViewById(R.id.ll_check_success);
        button_re_input = findViewById(R.id.button_re_input);

        // GONE rather than INVISIBLE means the hidden panel takes no layout space.
        if (isSuccess) {
            ll_check_success.setVisibility(View.VISIBLE);
            ll_check_fail.setVisibility(View.GONE);
        } else {
            ll_check_success.setVisibility(View.GONE);
            ll_check_fail.setVisibility(View.VISIBLE);
        }

        // Tapping this button only dismisses; it reports nothing to the caller.
        button_re_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
