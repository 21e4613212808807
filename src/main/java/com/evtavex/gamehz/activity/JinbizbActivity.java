/*
 * Shows a gold leaderboard: a header row for the current user and a paged list of ranked users,
 * with pull-to-refresh and load-more. getServerData sends pageNo and, on status 200, parses
 * "ActiveUser" into goldZbBean for the header and "GoldSortList" into goldZbBeanList for
 * MyAdapter. Refresh resets pageNo to 1 so the list is replaced, while load-more keeps the current
 * pageNo so the new page is appended. pageNo moves forward only after a successful response.
 */
package com.evtavex.gamehz.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.GoldZbBean;
import com.evtavex.gamehz.glide.GlideUtil;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JinbizbActivity extends BaseActivity {

    private SmartRefreshLayout smartRefreshLayout;
    private MyAdapter myAdapter;
    private RecyclerView recyclerView;


    private TextView tv_pm_a, tv_nick_a, tv_allcc_a, tv_gold_a, tv_overall_a;
    private ImageView iv_head_a;
    private FrameLayout fl_imgbg_a;
    /**
     * Replaced on every status 200 response; init reads it to fill the header views.
     */
    private GoldZbBean goldZbBean;

    private List<GoldZbBean> goldZbBeanList = new ArrayList<>();
    /**
     * The next page to request; it starts at 1 and is sent as pageNum.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jinbizb);
        initViews();
        setListeners();
        initAdapter();
        // initViews must run first because the other three steps use its views. The adapter must
        // exist before getServerData, whose callback calls myAdapter.notifyDataSetChanged.
        getServerData();
    }

    private void getServerData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", pageNo + "");
        HttpManager.getInstance(this).create().getgoldlist(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Both indicators are stopped before any parsing, so the spinner ends even when
                // the body fails to parse or the status is not 200.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int state = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    if (state == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        goldZbBean = gson.fromJson(data.getString("ActiveUser"), GoldZbBean.class);
                        // The header is refreshed from the new goldZbBean before the list is
                        // merged.
                        init();
                        Type type = new TypeToken<List<GoldZbBean>>() {
                        }.getType();
                        List<GoldZbBean> list = gson.fromJson(data.getString("GoldSortList"), type);
                        // Page 1, which covers the first load and every refresh, clears the old
                        // rows so the new results replace them rather than pile up.
                        if (pageNo == 1) {
                            goldZbBeanList.clear();
                        }
                        // A null list, which Gson returns for a JSON null, adds nothing, yet
                        // pageNo below still advances.
                        if (list != null) {
                            goldZbBeanList.addAll(list);
                        }
                        myAdapter.notifyDataSetChanged();
                        // Example: a refresh sets pageNo to 1 and requests page 1, after which
                        // pageNo becomes 2; the next load-more then requests page 2 and leaves
                        // pageNo at 3.
                        pageNo++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(JinbizbActivity.this, "网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }
        });
    }


    private void init() {
        // Returns early and leaves the header unchanged when ActiveUser parsed to null.
        if (goldZbBean == null) return;

        // Appending "" makes the rank a string; passing a bare int to setText would treat it as a
        // resource id.
        tv_pm_a.setText(goldZbBean.currentUserRanking + "");
        GlideUtil.showCircleImage(this, goldZbBean.headImg, iv_head_a, true);
        tv_nick_a.setText(goldZbBean.nick);
        tv_allcc_a.setText("总场次:" + goldZbBean.gameTotal);
        tv_gold_a.setText("金币:" + goldZbBean.gold);
        // The win rate gets a percent sign appended, so 55 shows as "总胜率:55%".
        tv_overall_a.setText("总胜率:" + goldZbBean.overall + "%");

    }

    private void initAdapter() {
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void initViews() {
        new SecondTitle(this).setTitle("金币总榜");
        tv_pm_a = findViewById(R.id.tv_pm_a);
        fl_imgbg_a = findViewById(R.id.fl_imgbg_a);
        iv_head_a = findViewById(R.id.iv_head_a);
        tv_nick_a = findViewById(R.id.tv_nick_a);
        tv_allcc_a = findViewById(R.id.tv_allcc_a);
        tv_gold_a = findViewById(R.id.tv_gold_a);
        tv_overall_a = findViewById(R.id.tv_overall_a);

        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(null);
    }

    private void setListeners() {
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Only refresh resets the page; onLoadMore below fetches with whatever pageNo the
                // last success left.
                pageNo = 1;
                getServerData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getServerData();
            }
        });
    }

    /**
     * Adapter over goldZbBeanList; it reads the list by position with no copy of its own.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVewHolder> {

        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyVewHolder(LayoutInflater.from(JinbizbActivity.this).inflate(R.layout.adapter_item_jinbizb, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder holder, int position) {
            GoldZbBean goldZbBean = goldZbBeanList.get(position);
            // Every branch sets both the badge visibility and the frame background, because
            // holders are recycled. Without the else branch, a holder reused from a top-three row
            // would keep its badge.
            if (position == 0) {
                holder.iv_hg.setVisibility(View.VISIBLE);
                holder.iv_hg.setImageResource(R.mipmap.ic_baoshi1);
                holder.fl_imgbg.setBackgroundResource(R.mipmap.ic_dym1);
            } else if (position == 1) {
                holder.iv_hg.setVisibility(View.VISIBLE);
                holder.iv_hg.setImageResource(R.mipmap.ic_baoshi2);
                holder.fl_imgbg.setBackgroundResource(R.mipmap.ic_dym2);
            } else if (position == 2) {
                holder.iv_hg.setVisibility(View.VISIBLE);
                holder.iv_hg.setImageResource(R.mipmap.ic_baoshi3);
                holder.fl_imgbg.setBackgroundResource(R.mipmap.ic_dym3);
            } else {
                holder.iv_hg.setVisibility(View.GONE);
                holder.fl_imgbg.setBackgroundResource(R.drawable.shape_red_round_line_w);
            }
            // The rank shown comes from the list position, not from a server field: position 0
            // shows "1".
            holder.tv_pm.setText((position + 1) + "");
            GlideUtil.showCircleImage(JinbizbActivity.this, goldZbBean.headImg, holder.iv_head, true);
            holder.tv_nick.setText(goldZbBean.nick);
            holder.tv_allcc.setText("总场次:" + goldZbBean.gameTotal);
            holder.tv_gold.setText("金币:" + goldZbBean.gold);
            holder.tv_overall.setText("总胜率:" + goldZbBean.overall + "%");
        }

        @Override
        public int getItemCount() {
            // An empty list yields zero rows.
            return goldZbBeanList == null ? 0 : goldZbBeanList.size();
        }

        /**
         * Caches the row's views once so that binding does not look them up again.
         */
        class MyVewHolder extends RecyclerView.ViewHolder {
            ImageView iv_hg;
            TextView tv_pm, tv_nick, tv_allcc, tv_gold, tv_overall;
            ImageView iv_head;
            FrameLayout fl_imgbg;


            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                iv_hg = itemView.findViewById(R.id.iv_hg);
                tv_pm = itemView.findViewById(R.id.tv_pm);
                fl_imgbg = itemView.findViewById(R.id.fl_imgbg);
                iv_head = itemView.findViewById(R.id.iv_head);
                tv_nick = itemView.findViewById(R.id.tv_nick);
                tv_allcc = itemView.findViewById(R.id.tv_allcc);
                tv_gold = itemView.findViewById(R.id.tv_gold);
                tv_overall = itemView.findViewById(R.id.tv_overall);
            }
        }
    }

}
