/*
 * The reply to a profile update as Gson reads it; data holds the user name, profile and avatar
 * that the backend returns, and each is null when the reply omits it.
 */
package com.app.micai.tianwen.entity;

public class ReviseUserInfoEntity extends BaseEntity {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private String userName;
        private String profile;
        private String avatar;

        public String getUserName() {
            return userName;
        }

        public String getProfile() {
            return profile;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
