/*
 * Lets the user edit their personal signature, following the nickname editor's flow. It reuses the
 * nickname layout and changes its title, its tip and the field's byte cap to 40. There is no
 * character-set check. Saving needs at least 5 characters after trimming, and the text goes to
 * UserInfoPresenter.updateProfile. On success the server's profile is cached, a "profile" event is
 * posted on "edit_user_info" and the screen closes.
 */
package com.app.micai.tianwen.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.app.micai.tianwen.databinding.ActivityEditNicknameBinding;
import com.app.micai.tianwen.entity.EditEntity;
import com.app.micai.tianwen.entity.ReviseUserInfoEntity;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import com.app.micai.tianwen.UserInfoManager;
import com.app.micai.tianwen.presenter.UserInfoPresenter;
import com.app.micai.tianwen.contract.EditUserInfoView;
import com.app.micai.tianwen.contract.listener.ClickCallback;

/**
 * 修改个人签名
 */
public class EditProfileActivity extends BaseActivity implements EditUserInfoView {

    private ActivityEditNicknameBinding binding;
    private UserInfoPresenter presenter;

    @Override
    public View createContentView() {
        binding = ActivityEditNicknameBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initPresenter() {
        presenter = new UserInfoPresenter();
        presenter.attachView(this);
    }

    @Override
    public void initView() {
        // The tip, byte cap and title are overwritten at runtime because the layout is the shared
        // nickname layout.
        binding.tvTips.setText("5-20个字符之间");
        binding.etContent.setMaxByteLength(40);
        binding.titleBar.setTitle("个人签名");
        binding.etContent.setText(UserInfoManager.getInstance().getProfile());
        // The same caret guard as the nickname screen, against the 40-byte cap: a stored signature
        // longer than that keeps the caret where setText placed it.
        if (binding.etContent.getCurrentByteLen() <= 40) {
            binding.etContent.setSelection(binding.etContent.getText().toString().trim().length());
        }
        binding.etContent.requestFocus();
        KeyboardUtils.showSoftInput(binding.etContent);
    }

    @Override
    public void initListeners() {
        binding.titleBar.setClickListener(new ClickCallback() {
            @Override
            public void onClick(View v) {
                String trim = binding.etContent.getEditableText().toString().trim();
                // Only a minimum is checked here, counted in chars after trimming: "abcd" is
                // rejected and "abcde" passes. The 20 in the message is not checked in this
                // method.
                if (!TextUtils.isEmpty(trim) && trim.length() >= 5) {
                    showLoading();
                    presenter.updateProfile(trim);
                    return;
                }
                ToastUtils.showShort("输入的个人签名需在5-20个字符之间");
            }
        });
        binding.ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.etContent.setText("");
            }
        });
    }

    @Override
    public void onProfileUpdateSuccess(ReviseUserInfoEntity data) {
        // A success that arrives while the screen is closing skips the hiding, the toast, the
        // cache update and the event.
        if (isFinishing()) {
            return;
        }
        hideLoading();
        KeyboardUtils.hideSoftInput(binding.etContent);
        try {
            Toast.makeText(getApplicationContext(), "个人签名修改成功", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data != null && data.getData() != null) {
            // The cached value is the profile string the server returned, not the typed text.
            UserInfoManager.getInstance().setProfile(data.getData().getProfile());
            EditEntity event = new EditEntity("profile");
            event.setProfile(data.getData().getProfile());
            LiveEventBus.get("edit_user_info").post(event);
        }
        finish();
    }

    @Override
    public void onProfileUpdateFailed(String msg) {
        // Unlike the nickname screen, this failure toast is skipped when the screen is closing.
        if (isFinishing()) {
            return;
        }
        hideLoading();
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showLong("个人签名修改失败");
        } else {
            ToastUtils.showLong(msg);
        }
    }
}
