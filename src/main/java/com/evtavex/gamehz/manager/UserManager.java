/*
 * Caches a User in a static field and persists it as Gson JSON under key user in the private
 * SharedPreferences file app. getInstance keeps the Context from its first call; any Context
 * passed later is ignored.
 */
package com.evtavex.gamehz.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.evtavex.gamehz.bean.User;

public class UserManager {

    private static UserManager userManager;
    private static User user;
    private Context context;

    private UserManager(Context context){
        this.context = context;
    }

    public static UserManager getInstance(Context context) {
        if (userManager == null){
            synchronized (UserManager.class){
                if (userManager == null){
                    userManager = new UserManager(context);
                }
            }
        }
        return userManager;
    }

    public User getUser(){
        if (user == null){
            try {
                String str =  context.getSharedPreferences("app",Context.MODE_PRIVATE).getString("user","");
                // The parsed value is returned but not stored in user, so each call parses again
                // until saveUser runs; an empty string makes Gson return null.
                return new Gson().fromJson(str,User.class);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return user;
    }

    public void saveUser(User u){
        if (u != null){
            UserManager.user = u;
            String str =  new Gson().toJson(user);
            context.getSharedPreferences("app",Context.MODE_PRIVATE).edit().putString("user",str).commit();
        }
    }

    public void clearUser(){
        user = null;
        // Writes an empty string rather than removing the key, which getUser then parses to null.
        context.getSharedPreferences("app",Context.MODE_PRIVATE).edit().putString("user","").commit();
    }

}
