/*
 * Builds the news screen with one tab per category fetched from the server. onCreateView finds the
 * views, wires the publish button and requests the category list. On status 200 it stores
 * zxTypeList, and init creates one page per category: an ad-style child at position 0 and list
 * children after it, each given its category's type. It then attaches the pager and the tabs.
 * Publishing needs a logged-in user; otherwise it shows a toast and opens the login screen.
 */
package com.evtavex.gamehz.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.activity.LoginActivity;
import com.evtavex.gamehz.activity.PublishNewsActivity;
import com.evtavex.gamehz.bean.ZxType;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.manager.UserManager;
import com.evtavex.gamehz.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZixunFragment extends BaseFragment {

    View view;
    private View view_top_m;
    private TextView tv_publish;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Parallel to zxTypeList: index i holds the page for category i.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private MyFragmentPagerAdapter myFragmentPagerAdapter;
    /**
     * Stays null until the category reply arrives; the pager adapter's count and titles read it.
     */
    private List<ZxType> zxTypeList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_zixun, container, false);
        initViews();
        setListeners();
        getZixuntypes();
        return view;
    }
    /**
     * 获取资讯分类
     */
    private void getZixuntypes() {
        // An empty map: the category request sends no parameters.
        HashMap<String, String> map = new HashMap<>();
        HttpManager.getInstance(getActivity()).create().getzixuntypelist(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int statusCode = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    // On any other status, or in onFailure, no tabs are built and the pager stays
                    // empty.
                    if (statusCode == 200) {
                        Log.e("text", "咨询---" + jsonObject.getString("data"));
                        zxTypeList = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<ZxType>>() {
                        }.getType());
                        // Pages are built only after the categories have been parsed.
                        init();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
    private void initViews() {
        view_top_m = view.findViewById(R.id.view_top_m);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Posted, so the spacer's layout params exist when it runs; the spacer is resized to
            // the status bar height.
            view_top_m.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = view_top_m.getLayoutParams();
                    layoutParams.height = ImmersionBar.getStatusBarHeight(getActivity());
                    view_top_m.setLayoutParams(layoutParams);
                }
            });
        }
        tv_publish = view.findViewById(R.id.tv_publish);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
    }

    private void setListeners() {
        tv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UserManager.getInstance(getActivity()).getUser()==null){
                    ToastUtil.showShort(getActivity(),"请先登录");
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getActivity(), PublishNewsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void init() {
        // With no categories, returns before the pager gets an adapter.
        if (zxTypeList == null || zxTypeList.size() <= 0) return;
        for (int i = 0; i < zxTypeList.size(); i++) {
            Fragment fragment;
            // Position 0 always gets the ad-style fragment, and every later category gets a plain
            // list.
            if (i == 0) {
                fragment = new ZixunChildAdFragment();
            } else {
                fragment = new ZixunChildFragment();
            }
            Bundle bundle = new Bundle();
            // Each child reads this value as its "type" argument.
            bundle.putInt("type", zxTypeList.get(i).type);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        // Keeps up to three pages on each side of the current one alive, so on tab 0 the pages for
        // tabs 1 to 3 are also created and start their own list requests.
        viewPager.setOffscreenPageLimit(3);
        // The pages are nested inside this fragment, so they use the child fragment manager.
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(myFragmentPagerAdapter);
        // The tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance prebuilt by init rather than creating a new one.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from zxTypeList, and it matches fragmentList because init adds one
            // page per category.
            return zxTypeList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the category's label.
            return zxTypeList.get(position).label;
        }
    }
}
