/*
 * Shows the user's gold balance and a two-column grid of exchangeable items, with links to the
 * exchange record and goods exchange screens. onCreate runs initViews, setListeners and
 * initAdapter in that order, and both later steps use views found by initViews. The balance is
 * read from UserManager's current user once, at creation. Tapping the record text opens
 * ExchangeRecordActivity; tapping any grid cell opens GoodsExchangeActivity.
 */
package com.evtavex.gamehz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.glide.GlideUtil;
import com.evtavex.gamehz.manager.UserManager;
import com.evtavex.gamehz.utils.SecondTitle;

/**
 * 金币兑换
 */
public class GoldExchangeActivity extends BaseActivity {

    private TextView tv_mygold;
    private TextView tv_dhdetail;
    private TextView tv_exchangerecord;
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goldexchange);

        initViews();
        setListeners();
        initAdapter();
    }

    private void initAdapter() {
        myAdapter=new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void initViews() {
        SecondTitle secondTitle=new SecondTitle(this);
        secondTitle.setTitle("金币兑换");

        tv_mygold=findViewById(R.id.tv_mygold);
        // With no current user the balance view keeps its layout text; because it is filled only
        // here, it does not change when the user returns to this screen.
        User user= UserManager.getInstance(this).getUser();
        if(user!=null){
            // Appending "" turns the value into a string, so setText shows it as text instead of
            // reading a number as a resource id.
            tv_mygold.setText(user.gold+"");
        }
        tv_dhdetail=findViewById(R.id.tv_dhdetail);
        tv_exchangerecord=findViewById(R.id.tv_exchangerecord);
        recyclerView=findViewById(R.id.recyclerView);
        // With a span count of two, cells fill left to right, so the ten items form five rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2,RecyclerView.VERTICAL,false));
        recyclerView.setItemAnimator(null);
    }

    private void setListeners() {
        tv_exchangerecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(GoldExchangeActivity.this,ExchangeRecordActivity.class);
                startActivity(intent);
            }
        });
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVewHolder>{

        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyVewHolder(LayoutInflater.from(GoldExchangeActivity.this).inflate(R.layout.adapter_item_goldexchange,parent,false));
        }

        @Override
        public int getItemCount() {
            // The grid always reports ten cells, independent of any user or server data.
            return 10;
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder holder, int position) {
            GlideUtil.showRoundCornerImage(GoldExchangeActivity.this,"",holder.iv_1,true);
            // A new listener is set on every bind, replacing the one a recycled holder had; each
            // cell opens the same screen and passes no extras.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(GoldExchangeActivity.this,GoodsExchangeActivity.class);
                    startActivity(intent);
                }
            });
        }

        class MyVewHolder extends RecyclerView.ViewHolder{
            ImageView iv_1;
            TextView tv_name;
            TextView tv_gold;
            TextView tv_ok;
            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                iv_1=itemView.findViewById(R.id.iv_1);
                tv_name=itemView.findViewById(R.id.tv_name);
                tv_gold=itemView.findViewById(R.id.tv_gold);
                tv_ok=itemView.findViewById(R.id.tv_ok);
            }
        }
    }
}
