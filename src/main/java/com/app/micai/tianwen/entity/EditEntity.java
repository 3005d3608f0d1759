/*
 * An event that carries which part of the profile changed, fixed when it is built, plus the new
 * values set afterwards; any value left unset stays null.
 */
package com.app.micai.tianwen.entity;

/**
 * Posted on "edit_user_info" when one value of the user's profile has been saved.
 */
public class EditEntity {
    /**
     * Final, so an event's type cannot change after it is created.
     */
    private final String editType;
    private String nickname;
    private String profile;
    private String avatar;

    public EditEntity(String editType) {
        this.editType = editType;
    }

    public String getEditType() {
        return editType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
