package com.app.micai.tianwen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's nickname, signature and avatar URL, kept in SharedPreferences so that they
 * survive a restart.
 */
public class UserInfoManager {
    private static final UserInfoManager INSTANCE = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return TianwenApp.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public String getNickname() {
        return prefs().getString("nickname", "");
    }

    public void setNickname(String nickname) {
        prefs().edit().putString("nickname", nickname).apply();
    }

    public String getProfile() {
        return prefs().getString("profile", "");
    }

    public void setProfile(String profile) {
        prefs().edit().putString("profile", profile).apply();
    }

    public String getAvatar() {
        return prefs().getString("avatar", "");
    }

    public void setAvatar(String avatar) {
        prefs().edit().putString("avatar", avatar).apply();
    }
}
