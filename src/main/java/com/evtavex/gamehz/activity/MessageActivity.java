/*
 * Shows messages in swipeable tabs, one MessageFragment for each MsgType, with the TabLayout bound
 * to the ViewPager. init builds two types and gives each fragment its type string as the "type"
 * argument. It then attaches the adapter, which reads fragments and titles from the two lists at
 * the same index.
 */
package com.evtavex.gamehz.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.MsgType;
import com.evtavex.gamehz.fragment.MessageFragment;
import com.evtavex.gamehz.utils.SecondTitle;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
    /**
     * Kept parallel to fragmentList, so index i in both lists describes the same tab. getCount
     * uses this list's size.
     */
    private List<MsgType> msgTypeList = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private MyFragmentPagerAdapter myFragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        initViews();

        setListeners();

        init();
    }

    private void initViews() {
        SecondTitle secondTitle = new SecondTitle(this);
        secondTitle.setTitle("消息");

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
    }

    private void init(){
        MsgType allType = new MsgType();
        allType.label = "全部";
        // The "all" tab uses an empty type and the system tab uses "-1". Each MessageFragment
        // receives its string unchanged.
        allType.type = "";

        MsgType sysType = new MsgType();
        sysType.label = "系统";
        sysType.type = "-1";


        msgTypeList.add(allType);
        msgTypeList.add(sysType);
        if(null != msgTypeList && msgTypeList.size()>0){
            for(int i=0;i<msgTypeList.size();++i){
                MessageFragment messageFragment = new MessageFragment();
                Bundle data = new Bundle();
                data.putString("type", msgTypeList.get(i).type);
                messageFragment.setArguments(data);
                fragmentList.add(messageFragment);
            }
            // The adapter is attached only after both lists are filled, because it reads them by
            // position. setupWithViewPager then builds one tab per page, with titles from
            // getPageTitle.
            myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(myFragmentPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    private void setListeners(){
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter{
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Same position as in msgTypeList, so each tab title matches the fragment created for
            // that type.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return msgTypeList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return msgTypeList.get(position).label;
        }
    }
}
