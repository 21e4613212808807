/*
 * Drives a RecyclerView that appears to scroll without end through a list of friends. getItemCount
 * reports Integer.MAX_VALUE, and onBindViewHolder folds each adapter position back onto the real
 * list with a modulo, so the friends repeat in order. Each row is inflated from
 * item_invite_friends and shows the friend's name and coin text.
 */
package com.evtavex.gamehz.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.FriendsBean;

import java.util.List;

/**
 * 无限轮播适配器的实现
 */
public class AutoPollAdapter extends RecyclerView.Adapter<AutoPollAdapter.ViewHolder> {
    private List<FriendsBean> listBeans;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public AutoPollAdapter(Context context, List<FriendsBean> listBeans) {
        this.context = context;
        this.listBeans = listBeans;
        // The list must not be null, because size() is called on it here.
        Log.e("text", "listBeans.size--------" + listBeans.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_friends, parent, false);
        return new AutoPollAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // This guard keeps the modulo below from dividing by zero when the list is empty; such
        // rows are left as inflated.
        if (listBeans.isEmpty()) {
            return;
        }
        // wrap the endless position onto the real list
        int index = position % listBeans.size();
        Log.e("text","--------"+listBeans.get(index).toString());

        // With 3 friends, position 7 gives index 7 % 3 = 1, so this row shows the second friend.
        holder.tv_friend_name.setText(listBeans.get(index).getName());
        holder.tv_friend_coin.setText(listBeans.get(index).getCoin());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        /**要无限轮播，把pos设置为最大**/
        return Integer.MAX_VALUE;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_friend_name, tv_friend_coin;
        ImageView iv_head;

        public ViewHolder(View itemView) {
            super(itemView);
            // iv_head is looked up for the row, but onBindViewHolder sets only the two text views.
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_friend_name = itemView.findViewById(R.id.tv_friend_name);
            tv_friend_coin = itemView.findViewById(R.id.tv_friend_coin);
        }
    }


}
