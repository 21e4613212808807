/*
 * Shows one category of messages, chosen by the "type" argument, as a paged list that pulls down
 * to reload and pulls up to load more. onCreateView builds the list and asks for page 1, and each
 * pull afterwards goes through getServerData. getServerData posts type and pageNo, and on a 200
 * answer it replaces the list for page 1 or appends to it otherwise, then advances pageNo.
 * messageBeanList is shared by the request callback and the adapter, and each change to it is
 * followed by notifyDataSetChanged on the main thread, where HttpManager delivers answers.
 */
package com.evtavex.gamehz.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.MessageBean;
import com.evtavex.gamehz.manager.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 一种类型（参数 "type"）的消息列表，分页加载
 */
public class MessageFragment extends Fragment {

    private View view;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    private String type;
    /**
     * The next page to ask for, starting at 1. It grows by one only after a page arrives, so a
     * failed or refused request asks for the same page again on the next load more.
     */
    private int pageNo = 1;
    private List<MessageBean> messageBeanList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        // getArguments() must hold "type"; it is sent unchanged as the request's type.
        type = getArguments().getString("type");
        // Reset here because the fragment instance can outlive its view, so a new view starts
        // again from page 1.
        pageNo = 1;
        initViews();
        setListeners();
        getServerData();
        return view;
    }

    private void getServerData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("pageNum", "" + pageNo);
        HttpManager.getInstance(getActivity()).create().getmessagebytype(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Both are stopped because the callback cannot tell whether a refresh or a load
                // more started the request.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Other status codes leave the list and pageNo as they were; a missing body or
                    // malformed JSON throws into the catch below with the same result.
                    if (jsonObject.getInt("statusCode") == 200) {
                        List<MessageBean> list = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<MessageBean>>() {
                        }.getType());
                        // Page 1 replaces the whole list (first load or refresh), and later pages
                        // are appended. Example: after a refresh pageNo is 1, so the old items are
                        // cleared, the new ones are added and pageNo becomes 2; the next load more
                        // then asks for page 2.
                        if (pageNo == 1) messageBeanList.clear();
                        messageBeanList.addAll(list);
                        myAdapter.notifyDataSetChanged();
                        pageNo++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }
        });
    }

    private void initViews() {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void setListeners() {
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 makes a successful answer clear the old items before adding
                // the new ones.
                pageNo = 1;
                getServerData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the current pageNo, which already points one past the last page loaded.
                getServerData();
            }
        });
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVewHolder> {
        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyVewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_item_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder holder, int position) {
            // Positions index messageBeanList directly, which is why its size is the item count
            // below.
            MessageBean bean = messageBeanList.get(position);
            holder.tv_title.setText(bean.titles);
            holder.tv_content.setText(bean.content);
            holder.tv_time.setText(bean.createTime);
        }

        @Override
        public int getItemCount() {
            return messageBeanList.size();
        }

        class MyVewHolder extends RecyclerView.ViewHolder {
            TextView tv_title;
            TextView tv_content;
            TextView tv_time;

            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_content = itemView.findViewById(R.id.tv_content);
                tv_time = itemView.findViewById(R.id.tv_time);
            }
        }
    }
}
