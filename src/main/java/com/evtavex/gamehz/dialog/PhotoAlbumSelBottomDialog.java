/*
 * Shows a full-width bottom sheet with two choices that go to an optional OnItemClick: tv_0 calls
 * photo and tv_1 calls album. Either tap dismisses the dialog, with or without a listener. Back or
 * an outside touch closes it without calling either method.
 */
package com.evtavex.gamehz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtavex.gamehz.R;

public class PhotoAlbumSelBottomDialog extends Dialog {

    private Activity context;

    private TextView tv_0;
    private TextView tv_1;

    private OnItemClick onItemClick;
    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick=onItemClick;
    }

    public PhotoAlbumSelBottomDialog(@NonNull Activity context) {
        super(context, R.style.MyDialogStyle);

        this.context = context;

        setContentView(R.layout.layout_photoalbumselldialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window=getWindow();
        // The animation is set on the window before showing and uses the bottom-sheet style that
        // the address picker also uses.
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        WindowManager.LayoutParams params=window.getAttributes();
        // MATCH_PARENT spans the full screen width, and BOTTOM anchors the sheet to the lower edge
        // of the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity=Gravity.BOTTOM;
        window.setAttributes(params);

        initViews();
        setListeners();
    }

    private void initViews() {
        tv_0 = findViewById(R.id.tv_0);
        tv_1 = findViewById(R.id.tv_1);
    }

    private void setListeners() {
        tv_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClick!=null){
                    onItemClick.photo();
                }
                dismiss();
            }
        });
        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClick!=null){
                    onItemClick.album();
                }
                dismiss();
            }
        });
    }

    /**
     * Implementers must handle both choices; one of them is called per tap, before dismiss.
     */
    public interface OnItemClick {
        void photo();
        void album();
    }

}
