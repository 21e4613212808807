/*
 * Shows a titled, vertically scrolling list of exchange records. onCreate inflates the layout,
 * then initViews finds the RecyclerView and gives it a layout manager, and only after that does
 * initAdapter attach a new adapter to it. The adapter reports a fixed count of rows, each inflated
 * from the record item layout and held by a view holder that looks up its image and two text views
 * once.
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

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.utils.SecondTitle;

/**
 * 兑换记录
 */
public class ExchangeRecordActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchangerecord);

        initViews();
        setListeners();
        initAdapter();
    }

    /**
     * Must run after initViews, which assigns recyclerView; if it ran first, recyclerView would
     * still be null when setAdapter is called.
     */
    private void initAdapter() {
        myAdapter=new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void initViews() {
        SecondTitle secondTitle=new SecondTitle(this);
        secondTitle.setTitle("兑换记录");

        recyclerView=findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        // With no item animator, adding, removing or changing rows redraws them directly instead
        // of animating the change.
        recyclerView.setItemAnimator(null);
    }

    private void setListeners() {

    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVewHolder>{

        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // without adding the view, because RecyclerView adds the row itself.
            return new MyVewHolder(LayoutInflater.from(ExchangeRecordActivity.this).inflate(R.layout.adapter_item_exchangerecord,parent,false));
        }

        @Override
        public int getItemCount() {
            // The row count is a constant five, so the list always shows five item layouts.
            return 5;
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder holder, int position) {

        }

        class MyVewHolder extends RecyclerView.ViewHolder{
            ImageView iv_left;
            TextView tv_title;
            TextView tv_content;

            /**
             * Each child view is found once here, so rebinding a recycled row does not search the
             * view tree again.
             */
            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                iv_left=itemView.findViewById(R.id.iv_left);
                tv_title=itemView.findViewById(R.id.tv_title);
                tv_content=itemView.findViewById(R.id.tv_content);
            }
        }
    }
}
