/*
 * The home tab builds its view, then fires three independent requests: one for banners, one for a
 * notice and one for the game list. A successful answer refills the matching field list and
 * refreshes its adapter. Error answers and network failures are ignored, so the earlier content
 * stays. Tapping a banner opens WebViewActivity. Games and the three shortcut buttons go through
 * startWithUser, which sends a guest to LoginActivity instead. The adapters read bannerList and
 * gameList directly, so the lists change only inside the Retrofit callbacks, just before
 * notifyDataSetChanged.
 */
package com.evtavex.gamehz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.activity.GameWebViewActivity;
import com.evtavex.gamehz.activity.JinbizbActivity;
import com.evtavex.gamehz.activity.LoginActivity;
import com.evtavex.gamehz.activity.SigninActivity;
import com.evtavex.gamehz.activity.TaskCenterActivity;
import com.evtavex.gamehz.activity.WebViewActivity;
import com.evtavex.gamehz.bean.BannerBean;
import com.evtavex.gamehz.bean.GameBean;
import com.evtavex.gamehz.bean.NoticeBean;
import com.evtavex.gamehz.glide.GlideUtil;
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

/**
 * 首页：轮播图、公告、游戏和签到/任务/排行入口
 */
public class HomeFragment extends BaseFragment {

    /**
     * The root view set in onCreateView; initViews finds every child through it, so it must be
     * inflated first.
     */
    private View view;
    private RecyclerView rv_banner;
    private TextView tv_notice;
    private TextView tv_signin;
    private TextView tv_task;
    private TextView tv_jinbizb;
    private RecyclerView rv_game;
    /**
     * Created up front, so getItemCount returns 0 before the first answer arrives; bannerAdapter
     * reads this same list object.
     */
    private List<BannerBean> bannerList = new ArrayList<>();
    private List<GameBean> gameList = new ArrayList<>();
    private BannerAdapter bannerAdapter;
    private GameAdapter gameAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews();
        setListeners();
        // The three requests run in parallel and may finish in any order; each callback touches
        // only its own list and views.
        getBanner();
        getNotice();
        getGames();
        return view;
    }

    private void initViews() {
        rv_banner = view.findViewById(R.id.rv_banner);
        // Banners scroll sideways in a single row.
        rv_banner.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        bannerAdapter = new BannerAdapter();
        rv_banner.setAdapter(bannerAdapter);
        tv_notice = view.findViewById(R.id.tv_notice);
        tv_signin = view.findViewById(R.id.tv_signin);
        tv_task = view.findViewById(R.id.tv_task);
        tv_jinbizb = view.findViewById(R.id.tv_jinbizb);
        rv_game = view.findViewById(R.id.rv_game);
        // Three games per row: seven games fill rows of 3, 3 and 1.
        rv_game.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        gameAdapter = new GameAdapter();
        rv_game.setAdapter(gameAdapter);
    }

    private void setListeners() {
        tv_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWithUser(new Intent(getActivity(), SigninActivity.class));
            }
        });
        tv_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWithUser(new Intent(getActivity(), TaskCenterActivity.class));
            }
        });
        tv_jinbizb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWithUser(new Intent(getActivity(), JinbizbActivity.class));
            }
        });
    }

    /**
     * 未登录时打开登录页
     */
    private void startWithUser(Intent intent) {
        // Login is checked at tap time, so logging in later takes effect without rebuilding the
        // view.
        if (UserManager.getInstance(getActivity()).getUser() == null) {
            ToastUtil.showShort(getActivity(), "请先登录");
            // The requested screen is not passed to LoginActivity; the intent is replaced
            // outright, so the user taps again after logging in.
            intent = new Intent(getActivity(), LoginActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 轮播图
     */
    private void getBanner() {
        // The banner endpoint is called with an empty parameter map.
        HashMap<String, String> map = new HashMap<>();
        HttpManager.getInstance(getActivity()).create().getbanner(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // A status other than 200 leaves the current banners unchanged.
                    if (jsonObject.getInt("statusCode") == 200) {
                        List<BannerBean> list = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<BannerBean>>() {
                        }.getType());
                        // clear then addAll keeps the same list object the adapter reads, instead
                        // of swapping in the parsed list.
                        bannerList.clear();
                        bannerList.addAll(list);
                        bannerAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A network failure is ignored: the banner row stays empty or keeps the previous
            // banners.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 公告
     */
    private void getNotice() {
        HashMap<String, String> map = new HashMap<>();
        HttpManager.getInstance(getActivity()).create().getzxnotice(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getInt("statusCode") == 200) {
                        List<NoticeBean> list = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<NoticeBean>>() {
                        }.getType());
                        // Only the first notice is shown; an empty list leaves tv_notice's text as
                        // it was.
                        if (list.size() > 0) {
                            tv_notice.setText(list.get(0).noticeContent);
                        }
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

    /**
     * 游戏列表
     */
    private void getGames() {
        HashMap<String, String> map = new HashMap<>();
        HttpManager.getInstance(getActivity()).create().gethotgame(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getInt("statusCode") == 200) {
                        List<GameBean> list = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<GameBean>>() {
                        }.getType());
                        // Refilled in place, like the banners, so gameAdapter keeps reading the
                        // same list.
                        gameList.clear();
                        gameList.addAll(list);
                        gameAdapter.notifyDataSetChanged();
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

    /**
     * An inner class, so it reads bannerList and calls the fragment's startActivity directly.
     */
    private class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.MyVewHolder> {
        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyVewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_item_homebanner, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder holder, int position) {
            // The click listener is set on every bind, so a recycled holder opens the banner now
            // at its position, not the one it first showed.
            final BannerBean bean = bannerList.get(position);
            GlideUtil.showRoundCornerImage(getActivity(), bean.bannerImg, holder.iv_banner, true);
            holder.tv_name.setText(bean.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // "url" and "name" are the two extras that WebViewActivity reads.
                    intent.putExtra("url", bean.bannerUrl);
                    intent.putExtra("name", bean.name);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return bannerList.size();
        }

        /**
         * Looks up its views once when created, so each bind reuses them.
         */
        class MyVewHolder extends RecyclerView.ViewHolder {
            ImageView iv_banner;
            TextView tv_name;

            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                iv_banner = itemView.findViewById(R.id.iv_banner);
                tv_name = itemView.findViewById(R.id.tv_name);
            }
        }
    }

    private class GameAdapter extends RecyclerView.Adapter<GameAdapter.MyVewHolder> {
        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyVewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_item_homegame, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder holder, int position) {
            final GameBean bean = gameList.get(position);
            GlideUtil.showRoundCornerImage(getActivity(), bean.logImg, holder.iv_logo, true);
            holder.tv_name.setText(bean.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GameWebViewActivity.class);
                    intent.putExtra("url", bean.url);
                    intent.putExtra("name", bean.name);
                    // The id is sent as text: "" + turns an id of 12 into "12".
                    intent.putExtra("gameId", "" + bean.id);
                    // Unlike banners, games go through startWithUser, so a guest lands on
                    // LoginActivity instead.
                    startWithUser(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows gameList, so after clear and addAll the notifyDataSetChanged call sees the
            // new count.
            return gameList.size();
        }

        class MyVewHolder extends RecyclerView.ViewHolder {
            ImageView iv_logo;
            TextView tv_name;

            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                iv_logo = itemView.findViewById(R.id.iv_logo);
                tv_name = itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
