package com.evtavex.gamehz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evtavex.gamehz.api.HttpRequestApi;
import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.constant.AppConstant;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * Makes the HttpRequestApi. The server is AppConstant.BASE_URL unless the "app" preferences hold
 * another under "base_url" (read at each create()). Every request carries the logged-in user's
 * ticket in the header "ticket".
 */
public class HttpManager {

    private static HttpManager httpManager;
    private Context context;
    private OkHttpClient okHttpClient;

    private HttpManager(Context context) {
        this.context = context.getApplicationContext();
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The user is read per request, so a login or logout counts at once.
                        Request request = chain.request();
                        User user = UserManager.getInstance(HttpManager.this.context).getUser();
                        if (user != null && user.ticket != null) {
                            request = request.newBuilder().header("ticket", user.ticket).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
    }

    public static HttpManager getInstance(Context context) {
        if (httpManager == null) {
            synchronized (HttpManager.class) {
                if (httpManager == null) {
                    httpManager = new HttpManager(context);
                }
            }
        }
        // The newest caller's context reads the preferences, so a setting changed since counts.
        httpManager.context = context.getApplicationContext();
        return httpManager;
    }

    public HttpRequestApi create() {
        String baseUrl = context.getSharedPreferences("app", Context.MODE_PRIVATE)
                .getString("base_url", AppConstant.BASE_URL);
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                // Answers are handled on the main thread, where the screens update their views.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        handler.post(runnable);
                    }
                })
                .build()
                .create(HttpRequestApi.class);
    }
}
