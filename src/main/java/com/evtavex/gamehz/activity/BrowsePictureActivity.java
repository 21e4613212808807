/*
 * Shows a full-screen, swipeable set of images whose URLs arrive as the "imgUrlList" string-list
 * extra, with a row of dots marking the current page. onCreate configures the status bar and reads
 * the list, then wires views, listeners, adapter and dots in that order. The adapter and the dot
 * row both read the shared imgUrlList, so page N pairs with dot N. Each page is a zoomable
 * PhotoView loaded through GlideUtil. The status-bar setup is torn down in onDestroy.
 */
package com.evtavex.gamehz.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.gyf.barlibrary.ImmersionBar;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.glide.GlideUtil;
import com.evtavex.gamehz.view.MyViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片页
 */

public class BrowsePictureActivity extends BaseActivity {
    private MyViewPager2 viewPager;

    private ImageView iv_back;
    private LinearLayout ll_dot_container;

    /**
     * Replaced in onCreate by the intent list; both the adapter and the dot row read this field.
     */
    private List<String> imgUrlList = new ArrayList<>();
    /**
     * Holds one dot view per URL, in URL order, so a page index is also a dot index.
     */
    private List<View> dotsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_picture);

        //配置沉浸式状态栏
        ImmersionBar.with(this)
                .reset()
                .fitsSystemWindows(false)
                .statusBarDarkFont(true, 0.2f)
                .init();

        // Must be read before initViewPager and initDots, which both size themselves from this
        // list.
        imgUrlList = getIntent().getStringArrayListExtra("imgUrlList");
        initViews();
        setListeners();
        initViewPager();
        initDots();
    }

    private void initDots() {
        for (int i = 0; i < imgUrlList.size(); i++) {
            View newView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each dot is 20 by 20 with 8 on each side, given as raw pixel values rather than dp.
            params.width = 20;
            params.height = 20;
            params.leftMargin = 8;
            params.rightMargin = 8;
            newView.setLayoutParams(params);
            newView.setBackgroundResource(R.drawable.shape_round_gray_r20);
            dotsList.add(newView);
            ll_dot_container.addView(newView);
        }
        // The first dot starts highlighted because the pager opens on page 0. The guard skips this
        // when the list is empty.
        if (!dotsList.isEmpty()) {
            dotsList.get(0).setBackgroundResource(R.drawable.shape_round_black_r20);
        }
    }

    /* 始终保证被点到的点只有一个底色为黑 */
    private void showOneDot(View view) {
        // Resets all dots first, whichever one was black before.
        for (View dot : dotsList) {
            dot.setBackgroundResource(R.drawable.shape_round_gray_r20);
        }
        view.setBackgroundResource(R.drawable.shape_round_black_r20);
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewPager);
        ll_dot_container = findViewById(R.id.ll_dot_container);
        iv_back = findViewById(R.id.iv_back);
    }

    private void setListeners() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes dotsList directly, relying on one dot per page.
                showOneDot(dotsList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initViewPager() {
        //设置数据
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(myPagerAdapter);
    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports zero pages when the intent carried no list.
            return imgUrlList == null ? 0 : imgUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(BrowsePictureActivity.this);
            // Each PhotoView fills the pager in both directions.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setLayoutParams(layoutParams);

            // Loads the URL for this position into the PhotoView, which supports pinch zoom,
            // before the view is added to the container.
            GlideUtil.showNormalImage(BrowsePictureActivity.this, imgUrlList.get(position),
                    photoView, true);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so pages the pager releases do not
            // stay in the container.
            container.removeView((View) object);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁沉浸式状态栏
        ImmersionBar.with(this).destroy();
    }
}
