/*
 * Hosts three bottom tabs whose fragments all sit in fl_main at the same time and are switched by
 * hiding and showing, not by replacing. onCreate must run initViews before setListeners and
 * setBottomBtnState, because both use the views it looks up. The my tab opens only when
 * UserManager holds a User; otherwise LoginActivity is started. Back must be pressed twice within
 * two seconds to close this activity and every activity ActivitysManager tracks. A protocol dialog
 * appears on start while a saved preference flag is unset.
 */
package com.evtavex.gamehz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.dialog.FirstXieyiDialog;
import com.evtavex.gamehz.fragment.HomeFragment;
import com.evtavex.gamehz.fragment.MyFragment;
import com.evtavex.gamehz.fragment.ZixunFragment;
import com.evtavex.gamehz.manager.ActivitysManager;
import com.evtavex.gamehz.manager.UserManager;
import com.evtavex.gamehz.utils.ToastUtil;

public class MainActivity extends BaseActivity{

    private HomeFragment homeFragment;
    private ZixunFragment zixunFragment;
    private MyFragment myFragment;
    private LinearLayout ll_bottom_tuijian, ll_bottom_fujin, ll_bottom_looked;
    private ImageView iv_bottom_tuijian, iv_bottom_fujin, iv_bottom_looked;
    private TextView tv_bottom_tuijian, tv_bottom_fujin, tv_bottom_looked;

    /**
     * Becomes 1 on the first back press and is never reset, so every later press is judged only by
     * the time since the previous press.
     */
    private int backCount = 0;
    /**
     * Time of the most recent back press, updated on each press whether or not it exits.
     */
    private long lastBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ImmersionBar.with(this).reset().fitsSystemWindows(false).statusBarDarkFont(true,0.2f).init();

        initViews();

        setListeners();

        initFragments();

        // Draws the home tab as selected, to match the fragment that initFragments shows.
        setBottomBtnState(iv_bottom_tuijian, tv_bottom_tuijian, R.mipmap.ic_home_black);

        showFirstProtocal();
    }

    /**
     * The dialog appears whenever app_protocal_first in the app_protocal preferences is false or
     * absent. This method only reads the flag.
     */
    private void showFirstProtocal(){
        SharedPreferences spp = getSharedPreferences("app_protocal",MODE_PRIVATE);
        boolean app_protocal_first = spp.getBoolean("app_protocal_first",false);
        if(!app_protocal_first){
            FirstXieyiDialog xieyiDialog = new FirstXieyiDialog(this);
            xieyiDialog.show();
        }
    }

    private void initFragments(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        //重建时用恢复的fragment
        homeFragment = (HomeFragment) fm.findFragmentByTag("HomeFragment");
        zixunFragment = (ZixunFragment) fm.findFragmentByTag("ZixunFragment");
        myFragment = (MyFragment) fm.findFragmentByTag("MyFragment");
        // Only homeFragment is checked, because the three fragments are only ever added together
        // in one transaction.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            zixunFragment = new ZixunFragment();
            myFragment = new MyFragment();
            ft.add(R.id.fl_main, homeFragment, "HomeFragment");
            ft.add(R.id.fl_main, zixunFragment, "ZixunFragment");
            ft.add(R.id.fl_main, myFragment, "MyFragment");
        }
        ft.show(homeFragment);
        ft.hide(zixunFragment);
        ft.hide(myFragment);
        // Unlike commit, commitAllowingStateLoss does not throw once state has been saved, but
        // such a late transaction can be lost on restore.
        ft.commitAllowingStateLoss();//提交状态
    }

    /**
     * Hides all three fragments, then shows the target, so exactly one is visible. The target must
     * be one of the three added in initFragments.
     */
    private void showOneFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(homeFragment);
        ft.hide(zixunFragment);
        ft.hide(myFragment);
        ft.show(fragment);
        ft.commitAllowingStateLoss();//提交状态
    }

    /**
     * All three tabs are first reset to their gray icons and gray5 text, then the given pair gets
     * the given icon and textColor3. Reversing the order would gray out the chosen tab too.
     */
    private void setBottomBtnState(ImageView iv, TextView tv, int drawableResId) {
        iv_bottom_tuijian.setImageResource(R.mipmap.ic_home_gray);
        tv_bottom_tuijian.setTextColor(getResources().getColor(R.color.gray5));
        iv_bottom_fujin.setImageResource(R.mipmap.ic_zixun_gray);
        tv_bottom_fujin.setTextColor(getResources().getColor(R.color.gray5));
        iv_bottom_looked.setImageResource(R.mipmap.ic_my_gray);
        tv_bottom_looked.setTextColor(getResources().getColor(R.color.gray5));
        //最后赋值
        iv.setImageResource(drawableResId);
        tv.setTextColor(getResources().getColor(R.color.textColor3));
    }

    private void initViews() {
        ll_bottom_tuijian = findViewById(R.id.ll_bottom_tuijian);
        ll_bottom_fujin = findViewById(R.id.ll_bottom_fujin);
        ll_bottom_looked = findViewById(R.id.ll_bottom_looked);

        iv_bottom_tuijian = findViewById(R.id.iv_bottom_tuijian);
        tv_bottom_tuijian = findViewById(R.id.tv_bottom_tuijian);
        iv_bottom_fujin = findViewById(R.id.iv_bottom_fujin);
        tv_bottom_fujin = findViewById(R.id.tv_bottom_fujin);
        iv_bottom_looked = findViewById(R.id.iv_bottom_looked);
        tv_bottom_looked = findViewById(R.id.tv_bottom_looked);
    }

    private void setListeners() {
        ll_bottom_tuijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickHome();
            }
        });

        ll_bottom_fujin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOneFragment(zixunFragment);
                setBottomBtnState(iv_bottom_fujin, tv_bottom_fujin, R.mipmap.ic_zixun_black);
            }
        });

        ll_bottom_looked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a stored user, LoginActivity is opened and the current tab and highlight
                // stay unchanged.
                User user = UserManager.getInstance(MainActivity.this).getUser();
                if(null == user){
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else{
                    showOneFragment(myFragment);
                    setBottomBtnState(iv_bottom_looked, tv_bottom_looked, R.mipmap.ic_my_black);
                }
            }
        });
    }

    /**
     * Same show-and-highlight path as a tap on the home tab.
     */
    public void clickHome(){
        showOneFragment(homeFragment);
        setBottomBtnState(iv_bottom_tuijian, tv_bottom_tuijian, R.mipmap.ic_home_black);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the ImmersionBar state set up for this activity in onCreate.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example: the first press at 0 ms shows a toast; a press at 1500 ms exits; a press at
        // 3000 ms instead shows the toast again and restarts the two-second window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backCount == 0) {
                ToastUtil.showShort(MainActivity.this, "再按一次退出");
                backCount = 1;
            } else {
                if (System.currentTimeMillis() - lastBackTime < 2000) {
                    finish();

                    ActivitysManager.getInstance().finishAllActivitys();
                }else{
                    ToastUtil.showShort(MainActivity.this, "再按一次退出");
                }
            }
            lastBackTime = System.currentTimeMillis();
            // Returning true consumes back, so the default back handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
