package com.evtavex.gamehz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.evtavex.gamehz.R;

/**
 * A spinner shown while a request runs. Back closes it, a touch outside does not.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);

        setContentView(R.layout.layout_loadingdialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window=getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        params.gravity=Gravity.CENTER;
        window.setAttributes(params);
    }

}
