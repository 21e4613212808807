/*
 * Shows a seven-column sign-in calendar, loads the reward list and the user's current streak from
 * the server, and lets the user sign in once per day. onCreate sets up the views, the listeners
 * and the adapter before getSignData is enqueued, because the response callback writes to
 * tv_signin and signinAdapter. getSignData fills signBeanList and works out day, the number of
 * cells drawn as signed. userSignin posts the entry at index day, then increments day and opens a
 * result dialog that receives the ad loader. The adapter reads signBeanList and day straight from
 * the activity, so both must be set before each notifyDataSetChanged.
 */
package com.evtavex.gamehz.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.SignBean;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.dialog.SignResultDialog;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.utils.TTAdManagerHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SigninActivity extends BaseActivity {
    private TextView tv_back;
    private TextView tv_day;
    private RecyclerView rlv_signin;
    private TextView tv_signin;
    private SigninAdapter signinAdapter;
    private List<SignBean> signBeanList;

    private SimpleDateFormat simpleDateFormat;

    /**
     * Number of days already signed in the current cycle. It is also the index of the next reward
     * in signBeanList and the limit below which adapter cells are drawn as signed.
     */
    private int day=0;
    /**
     * Date of the last sign-in as sent by the server. An empty value means the user has never
     * signed in.
     */
    private String lastSignTime = "";

    private FrameLayout mExpressContainer;
    private TTAdNative mTTAdNative;

    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        ImmersionBar.with(this).reset().fitsSystemWindows(false).statusBarDarkFont(true, 0.2f).init();

        // The pattern must match the format of lastSignTime. A parse failure lands in the catch
        // block of getSignData and leaves the grid and counter unchanged.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        loadingDialog = new LoadingDialog(this);

        initViews();
        setListeners();
        initAdapter();
        // The views and the adapter already exist when this runs, so the asynchronous callback can
        // use tv_signin and signinAdapter.
        getSignData();

        // The ad loader is only used later, when userSignin opens SignResultDialog.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //在合适的时机申请权限，建议在用户知情的情况下再获取权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
    }


    private void getSignData() {
        // The request sends no fields of its own.
        HashMap<String,String> hashMap = new HashMap<>();
        HttpManager.getInstance(SigninActivity.this).create()
                .getsigndata(hashMap)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Retrofit gives a null body for a non-2xx HTTP reply. The resulting
                            // exception is caught below and only printed, so the list stays null
                            // and the grid stays empty.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int statusCode = jsonObject.getInt("statusCode");
                            Gson gson = new Gson();
                            // Any other statusCode leaves signBeanList null. The grid then shows
                            // nothing, and userSignin returns early.
                            if(statusCode == 200){
                                JSONObject data = jsonObject.getJSONObject("data");
                                // getString returns the JSON text of SignIdObject, which Gson then
                                // parses into the list of daily rewards.
                                signBeanList = gson.fromJson(data.getString("SignIdObject"),new TypeToken<List<SignBean>>(){}.getType());

                                lastSignTime = data.getString("lastSignTime");
                                int signedDays = data.getInt("SignDay");
                                // With no previous sign-in the streak starts from zero and the
                                // button stays enabled.
                                if (TextUtils.isEmpty(lastSignTime)) {
                                    day = 0;
                                } else {
                                    Date date = simpleDateFormat.parse(lastSignTime);
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(date);
                                    // Both values are day-of-year numbers, so a sign-in in an
                                    // earlier year needs the loop below to shift today past that
                                    // year's end.
                                    int signDay = calendar.get(Calendar.DAY_OF_YEAR);
                                    Calendar now = Calendar.getInstance();
                                    int today = now.get(Calendar.DAY_OF_YEAR);
                                    // count the days of the years between the last sign-in and now
                                    while (calendar.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
                                        // getActualMaximum uses the calendar's current year, so a
                                        // leap year adds 366. For example, if the last sign-in was
                                        // on day 365 of a 365-day year and today is day 1, today
                                        // becomes 366 and the difference is 1.
                                        today += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                                        calendar.add(Calendar.YEAR, 1);
                                    }
                                    // A difference of zero or less means the user already signed
                                    // in today. The server streak is kept and the button is locked
                                    // in the signed state.
                                    if (today <= signDay) {//同一天
                                        day = signedDays;
                                        tv_signin.setEnabled(false);
                                        tv_signin.setBackgroundResource(R.drawable.shape_red3_round);
                                        tv_signin.setText("今日已签");
                                    } else {
                                        int value = today - signDay;
                                        // A difference of exactly 1 means the last sign-in was
                                        // yesterday, so the streak continues, unless a full
                                        // seven-day cycle was finished, which restarts it at 0. A
                                        // gap of two or more days resets the streak to 0. For
                                        // example, signing in yesterday with signedDays 3 gives
                                        // day 3, so the next sign-in claims the fourth reward.
                                        if(value == 1){
                                            if(signedDays == 7){
                                                day = 0;
                                            }else{
                                                day = signedDays;
                                            }
                                        }else{
                                            day = 0;
                                        }
                                    }
                                }
                                // This refresh runs only after both signBeanList and day are
                                // final, because binding reads both.
                                signinAdapter.notifyDataSetChanged();
                                tv_day.setText(""+day);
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

    private void userSignin() {
        // The button does nothing until getSignData has loaded the reward list.
        if (signBeanList == null || signBeanList.size()<=0) {//未加载到配置，暂不签到
            return;
        }
        // day counts the days already signed, so index day is the next reward: day 0 picks the
        // first entry, and day 6 picks the seventh.
        final SignBean mSign = signBeanList.get(day);
        // The loading dialog stays open until either callback dismisses it.
        loadingDialog.show();

        HashMap<String,String> hashMap = new HashMap<>();
        final String str_signid = mSign.id+"";
        hashMap.put("signId",str_signid);
        HttpManager.getInstance(SigninActivity.this).create()
                .usersignin(hashMap)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The dialog is dismissed before parsing, so it closes even if reading the
                        // body throws.
                        loadingDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int statusCode = jsonObject.getInt("statusCode");
                            // On success the button gets the same locked state as the same-day
                            // branch of getSignData. day then advances, so the newly claimed cell
                            // is drawn as signed.
                            if(statusCode == 200){
                                tv_signin.setEnabled(false);
                                tv_signin.setBackgroundResource(R.drawable.shape_red3_round);
                                tv_signin.setText("今日已签");
                                day++;
                                signinAdapter.notifyDataSetChanged();
                                tv_day.setText(""+day);
                                // The dialog receives the ad loader and the id of the claimed
                                // reward. It displays the reward amount set on the next line.
                                SignResultDialog signResultDialog = new SignResultDialog(SigninActivity.this,mTTAdNative,str_signid);
                                signResultDialog.setGetGold(mSign.signReward);
                                signResultDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        loadingDialog.dismiss();
                    }
                });
    }

    private void initAdapter() {
        signinAdapter = new SigninAdapter();
        rlv_signin.setAdapter(signinAdapter);
    }

    private void initViews() {
        tv_back = findViewById(R.id.tv_back);
        tv_day = findViewById(R.id.tv_day);
        rlv_signin = findViewById(R.id.rlv_signin);
        // Seven columns, so each row of the grid holds seven rewards.
        rlv_signin.setLayoutManager(new GridLayoutManager(this,7,RecyclerView.VERTICAL,false));
        // With no item animator, notifyDataSetChanged redraws the cells without change animations.
        rlv_signin.setItemAnimator(null);
        tv_signin = findViewById(R.id.tv_signin);
        mExpressContainer = this.findViewById(R.id.express_container);
    }

    private void setListeners() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSignin();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }


    /**
     * Builds one cell per reward, taking signBeanList for content and day for the signed or
     * unsigned styling.
     */
    private class SigninAdapter extends RecyclerView.Adapter<SigninAdapter.MyVewHolder> {


        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyVewHolder(LayoutInflater.from(SigninActivity.this).inflate(R.layout.adapter_item_signin,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder holder, int position) {
            SignBean mSign = signBeanList.get(position);
            holder.tv_wday.setText(""+(position+1));
            holder.tv_getgold.setText("+"+mSign.signReward);

            // Holders are recycled, so tv_lastg is reset on every bind and only the last cell
            // turns it back on.
            holder.tv_lastg.setVisibility(View.INVISIBLE);
            // A one-entry list takes only this branch, so its single cell hides v_line.
            if(position == 0){
                holder.v_line.setVisibility(View.INVISIBLE);
                holder.v_line2.setVisibility(View.VISIBLE);
            } else if(position == signBeanList.size()-1){
                holder.v_line.setVisibility(View.VISIBLE);
                holder.v_line2.setVisibility(View.INVISIBLE);
                holder.tv_lastg.setVisibility(View.VISIBLE);
            }else{
                holder.v_line.setVisibility(View.VISIBLE);
                holder.v_line2.setVisibility(View.VISIBLE);
            }
            // Cells whose 1-based position is at most day are signed. For example, with day 3,
            // positions 0 to 2 are red and the rest are gray, and an unsigned last cell gets the
            // yellow style instead of gray.
            if(position+1 <= day){
                holder.v_line.setBackgroundColor(getResources().getColor(R.color.red1));
                holder.v_line2.setBackgroundColor(getResources().getColor(R.color.red1));
                holder.tv_wday.setBackgroundResource(R.drawable.shape_redmore_round);
            }else{
                holder.v_line.setBackgroundColor(getResources().getColor(R.color.gray6));
                holder.v_line2.setBackgroundColor(getResources().getColor(R.color.gray6));
                if(position == signBeanList.size()-1){
                    holder.tv_wday.setBackgroundResource(R.drawable.shape_yellow2_round);
                }else{
                    holder.tv_wday.setBackgroundResource(R.drawable.shape_gray6_round);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Stays zero until getSignData has parsed a list.
            return signBeanList == null ? 0 : signBeanList.size();
        }

        class MyVewHolder extends RecyclerView.ViewHolder{
            View v_line;
            View v_line2;
            TextView tv_wday;
            TextView tv_getgold;
            TextView tv_lastg;

            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                v_line = itemView.findViewById(R.id.v_line);
                v_line2 = itemView.findViewById(R.id.v_line2);
                tv_wday = itemView.findViewById(R.id.tv_wday);
                tv_getgold = itemView.findViewById(R.id.tv_getgold);
                tv_lastg = itemView.findViewById(R.id.tv_lastg);
            }
        }
    }
}
