/*
 * Reads and writes three profile strings in the private preferences file "user_info" through a
 * stateless singleton. Every call reaches the file through TianwenApp, so the application must
 * have been created first.
 */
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

    private static SharedPreferences prefs() {
        return TianwenApp.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        // apply changes the in-memory copy at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public String getNickname() {
        // A key that was never written reads as the empty string, not null.
        return prefs().getString("nickname", "");
    }

    public void setNickname(String nickname) {
        put("nickname", nickname);
    }

    public String getProfile() {
        return prefs().getString("profile", "");
    }

    public void setProfile(String profile) {
        put("profile", profile);
    }

    public String getAvatar() {
        return prefs().getString("avatar", "");
    }

    public void setAvatar(String avatar) {
        put("avatar", avatar);
    }
}
