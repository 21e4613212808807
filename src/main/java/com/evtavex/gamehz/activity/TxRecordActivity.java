/*
 * Shows a paged, pull-to-refresh list of records fetched with gettixianrecord. onCreate sets up
 * the views, the refresh listener and the adapter, then requests the first page. Both refresh and
 * load-more go through getServerData, which shares the pageNo counter and txRecordBeanList with
 * the adapter. A successful response either replaces the list (page 1) or appends to it, notifies
 * the adapter and advances pageNo. A failure only stops the refresh indicators.
 */
package com.evtavex.gamehz.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.evtavex.gamehz.bean.TxRecordBean;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.utils.SecondTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TxRecordActivity extends BaseActivity
{
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    /**
     * Page number the next request will send. It starts at 1 and advances only after a response
     * with statusCode 200.
     */
    private int pageNo = 1;
    /**
     * Rows from every page loaded so far. The adapter reads this list directly, so each change to
     * it is followed by notifyDataSetChanged.
     */
    private List<TxRecordBean> txRecordBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_record);

        initViews();
        setListeners();
        initAdapter();

        // Runs after initViews and initAdapter because the callback uses smartRefreshLayout and
        // myAdapter.
        getServerData();
    }

    private void getServerData()
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "" + pageNo);
        HttpManager.getInstance(TxRecordActivity.this).create()
                .gettixianrecord(map)
                .enqueue(new Callback<ResponseBody>()
                {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                    {
                        // One callback serves both refresh and load-more, so both indicators are
                        // stopped whichever gesture started the request.
                        smartRefreshLayout.finishRefresh();
                        smartRefreshLayout.finishLoadMore();

                        try
                        {
                            // A null body, invalid JSON or a missing key throws here and is caught
                            // below. The list and pageNo are then left unchanged, so the same page
                            // is requested again next time.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int code = jsonObject.getInt("statusCode");
                            Gson gson = new Gson();
                            if (code == 200)
                            {
                                // cashAllObj is read as a string inside the data object and then
                                // parsed by Gson into the record list.
                                List<TxRecordBean> records = gson.fromJson(jsonObject.getJSONObject("data")
                                        .getString("cashAllObj"), new TypeToken<List<TxRecordBean>>()
                                {
                                }.getType());
                                // Example: a pull-to-refresh sets pageNo to 1, so this response
                                // clears the old rows, adds page 1 and moves pageNo to 2. The next
                                // load-more then requests page 2 and appends it, leaving pageNo at
                                // 3.
                                if (pageNo == 1)
                                {
                                    txRecordBeanList.clear();
                                }
                                txRecordBeanList.addAll(records);
                                myAdapter.notifyDataSetChanged();
                                // An empty page still advances the counter.
                                pageNo = pageNo + 1;
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t)
                    {
                        smartRefreshLayout.finishRefresh();
                        smartRefreshLayout.finishLoadMore();
                    }
                });
    }

    private void initViews()
    {
        new SecondTitle(this).setTitle("提现记录");
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(null);
    }

    private void setListeners()
    {
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener()
        {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout)
            {
                // Resetting to 1 before the request makes the response replace the old rows rather
                // than append to them.
                pageNo = 1;
                getServerData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout)
            {
                // Load-more sends the current pageNo, which already points past the last page
                // received.
                getServerData();
            }
        });
    }

    private void initAdapter()
    {
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVewHolder>
    {
        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new MyVewHolder(LayoutInflater.from(TxRecordActivity.this).inflate(R.layout.adapter_item_txrecord, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder holder, int position)
        {
            TxRecordBean txRecordBean = txRecordBeanList.get(position);

            holder.tv_time.setText(txRecordBean.createTime);
            holder.tv_money.setText(txRecordBean.amount1 + "元");

            // The divider is hidden only under the last row. The else branch is needed because
            // recycled holders may still carry GONE from an earlier bind.
            if (position == txRecordBeanList.size() - 1)
            {
                holder.v_line.setVisibility(View.GONE);
            }
            else
            {
                holder.v_line.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount()
        {
            // Reports 0 items when the list is null.
            return txRecordBeanList == null ? 0 : txRecordBeanList.size();
        }

        class MyVewHolder extends RecyclerView.ViewHolder
        {
            TextView tv_title;
            TextView tv_time;
            TextView tv_money;
            View v_line;

            public MyVewHolder(@NonNull View itemView)
            {
                super(itemView);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_money = itemView.findViewById(R.id.tv_money);
                v_line = itemView.findViewById(R.id.v_line);
            }
        }
    }
}
