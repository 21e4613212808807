/*
 * Shows the first-launch agreement dialog, which back and outside touches cannot close. Two links
 * open the user agreement and the privacy policy in WebViewActivity while the dialog stays up.
 * Agree stores a true flag in the app_protocal preferences and dismisses. Decline finishes the
 * host activity and asks ActivitysManager to finish all activities.
 */
package com.evtavex.gamehz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.activity.WebViewActivity;
import com.evtavex.gamehz.manager.ActivitysManager;

public class FirstXieyiDialog extends Dialog {

    private TextView tv_userservice;
    private TextView tv_privatezc;
    private TextView tv_cancel;
    private TextView tv_ok;
    private Activity context;

    public FirstXieyiDialog(@NonNull Activity context) {
        super(context, R.style.MyDialogStyle);

        this.context = context;

        setContentView(R.layout.layout_firstxieyidialog);
        // With both set to false, the only ways out are the agree and decline buttons, so the user
        // must choose.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window=getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Wider than the other dialogs: 95% of screen width, for example 1026 pixels on a
        // 1080-pixel screen.
        params.width = (int) (dm.widthPixels * 0.95);
        params.gravity=Gravity.CENTER;
        window.setAttributes(params);

        initViews();
        setListeners();
    }

    private void initViews() {
        tv_userservice = findViewById(R.id.tv_userservice);
        tv_privatezc = findViewById(R.id.tv_privatezc);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok = findViewById(R.id.tv_ok);
    }

    private void setListeners() {
        tv_userservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the page address as "url" and its title as "name"; the dialog is not
                // dismissed, so it is still showing when the user comes back.
                Intent intent=new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "http://www.docs.example/pc/yhxy.html");
                intent.putExtra("name", "《用户服务协议》");
                context.startActivity(intent);
            }
        });
        tv_privatezc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "http://www.docs.example/pc/yisi.html");
                intent.putExtra("name", "《隐私政策》");
                context.startActivity(intent);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity is finished directly, then the manager is asked to finish the
                // rest.
                context.finish();
                ActivitysManager.getInstance().finishAllActivitys();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 记录用户首次点击同意按钮
                SharedPreferences sp = context.getSharedPreferences("app_protocal", Context.MODE_PRIVATE);
                // commit writes synchronously and returns a success flag, which is ignored here;
                // the flag is stored before dismiss runs.
                sp.edit().putBoolean("app_protocal_first", true).commit();
                dismiss();
            }
        });
    }

}
