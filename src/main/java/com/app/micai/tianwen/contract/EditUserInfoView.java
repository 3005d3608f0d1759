/*
 * Callbacks for the user-info updates, all no-ops by default. UserInfoPresenter calls them on the
 * main thread: the success one with the parsed reply, the failure one with a message that may be
 * null.
 */
package com.app.micai.tianwen.contract;

import com.app.micai.tianwen.entity.ReviseUserInfoEntity;

/**
 * Each editing screen overrides the callbacks of the value it edits.
 */
public interface EditUserInfoView {
    default void onNicknameUpdateSuccess(ReviseUserInfoEntity data) {
    }

    default void onNicknameUpdateFailed(String msg) {
    }

    default void onProfileUpdateSuccess(ReviseUserInfoEntity data) {
    }

    default void onProfileUpdateFailed(String msg) {
    }

    default void onAvatarUpdateSuccess(ReviseUserInfoEntity data) {
    }

    default void onAvatarUpdateFailed(String msg) {
    }
}
