/*
 * Shows the users the current account follows and lets any of them be unfollowed. onCreate builds
 * the RecyclerView before the adapter, and the adapter before the first request, so the
 * asynchronous callback always finds an adapter to refresh. getServerData replaces
 * concernBeanList, which MyAdapter reads directly. Each row's concern button calls cancelConcern,
 * which on a 200 status fetches the whole list again rather than removing the row locally.
 */
package com.evtavex.gamehz.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.evtavex.gamehz.bean.ConcernBean;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.glide.GlideUtil;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的关注
 */
public class MyConcernActivity extends BaseActivity {

    /**
     * Set once in initViews and reused by initAdapter, which needs it to exist already.
     */
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    /**
     * Stays null until the first successful fetch; getItemCount reports 0 in that case, so the
     * empty list renders nothing.
     */
    private List<ConcernBean> concernBeanList;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myconcern);
        loadingDialog=new LoadingDialog(this);
        initViews();
        setListeners();
        // Must run after initViews because it sets the adapter on recyclerView, and before
        // getServerData because the response handler calls notifyDataSetChanged on myAdapter.
        initAdapter();
        getServerData();
    }


    /**
     * Sends an empty parameter map and swaps in the returned list only when statusCode is 200. Any
     * other status, a parse error and a transport failure all leave the current list on screen
     * with no message.
     */
    private void getServerData() {
        Map<String,String> map=new HashMap<>();
        HttpManager.getInstance(this).create().userattention(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject json=new JSONObject(response.body().string());
                    int statusCode=json.getInt("statusCode");
                    Gson gson=new Gson();
                    if(statusCode==200){
                        // The new list replaces the old one instead of being merged, so a refetch
                        // after an unfollow drops that user from the rows.
                        concernBeanList=gson.fromJson(json.optString("data"),new TypeToken<List<ConcernBean>>(){}.getType());
                        myAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void initAdapter() {
        myAdapter=new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }


    private void initViews() {
        new SecondTitle(this).setTitle("我的关注");
        recyclerView=findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        // Without an item animator, full refreshes via notifyDataSetChanged redraw the rows at
        // once.
        recyclerView.setItemAnimator(null);
    }


    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVewHolder>{
        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyVewHolder(LayoutInflater.from(MyConcernActivity.this).inflate(R.layout.adapter_item_myconcern, parent, false));
        }
        @Override
        public void onBindViewHolder(@NonNull final MyVewHolder holder, final int position) {
            // The bean is captured per bind, so each row's click handler unfollows the uid of the
            // user shown in that row.
            final ConcernBean bean=concernBeanList.get(position);
            GlideUtil.showCircleImage(MyConcernActivity.this,bean.hImg,holder.iv_left, true);
            holder.tv_title.setText(bean.nicks);
            holder.tv_concern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelConcern(bean.uid);
                }
            });

        }
        @Override
        public int getItemCount() {
            return concernBeanList==null?0:concernBeanList.size();
        }


        class MyVewHolder extends RecyclerView.ViewHolder{
            View view;
            ImageView iv_left;
            TextView tv_title;
            TextView tv_content;
            TextView tv_concern;

            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                view=itemView;
                iv_left=view.findViewById(R.id.iv_left);
                tv_title=view.findViewById(R.id.tv_title);
                tv_content=view.findViewById(R.id.tv_content);
                tv_concern=view.findViewById(R.id.tv_concern);
            }
        }


    }


    /**
     * Sends type "1" with the user id as a string. The loading dialog is shown before the call and
     * dismissed first in both callbacks, so it closes even when parsing the response fails. On a
     * 200 status it toasts and calls getServerData to reload the list. Otherwise it shows the
     * server's message field, or a generic network message on an exception or a transport failure.
     */
    private void cancelConcern(long uid) {
        loadingDialog.show();
        Map<String,String> map=new HashMap<>();
        map.put("type","1");
        map.put("uid",""+uid);


        HttpManager.getInstance(this).create().addOrCancelAttention(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.getInt("statusCode")==200) {
                        ToastUtil.showShort(MyConcernActivity.this,"取消关注成功");
                        getServerData();
                    }else{
                        ToastUtil.showShort(MyConcernActivity.this,json.getString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.showShort(MyConcernActivity.this,"网络或服务器异常");
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtil.showShort(MyConcernActivity.this,"网络或服务器异常");
            }
        });
    }



    private void setListeners() {

    }
}
