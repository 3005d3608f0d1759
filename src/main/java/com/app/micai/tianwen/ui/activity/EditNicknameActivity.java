/*
 * Lets the user edit their nickname. initView fills the field from UserInfoManager and opens the
 * keyboard. A tap on the title bar checks the trimmed text's length and characters, shows the
 * loading indicator and hands the text to UserInfoPresenter. The presenter answers through
 * onNicknameUpdateSuccess or onNicknameUpdateFailed, and either one hides the indicator. On
 * success the server's name is cached, an "edit_user_info" event is posted and the screen closes.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改昵称
 */
public class EditNicknameActivity extends BaseActivity implements EditUserInfoView {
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
        binding.etContent.setMaxByteLength(10);
        binding.etContent.setText(UserInfoManager.getInstance().getNickname());
        // The caret goes to the trimmed length, which is never past the end of the text. If the
        // stored name is over 10 bytes, the caret stays where setText left it.
        if (binding.etContent.getCurrentByteLen() <= 10) {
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
                // Length here counts Java chars after trimming, not bytes. So "ab" is rejected and
                // "abc" passes; the upper end of the 3-10 message is left to the field's byte cap.
                if (!TextUtils.isEmpty(trim) && trim.length() >= 3) {
                    if (!checkNicknameValid(trim)) {//校验输入昵称的合法性
                        ToastUtils.showShort("仅支持汉字,数字和英文");
                        return;
                    }
                    // This indicator stays up until one of the two presenter callbacks hides it.
                    showLoading();
                    presenter.updateNickname(trim);
                    return;
                }

                ToastUtils.showShort("输入的昵称需在3-10个字符之间");
                return;
            }
        });
        binding.ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.etContent.setText("");
            }
        });
    }
    /**
     * Accepts one or more ASCII letters, digits or CJK ideographs in U+4E00 to U+9FA5, and nothing
     * else. "ab c" and "a_b" fail because of the space and the underscore.
     */
    private static final String NICKNAME_PATTERN = "^[a-zA-Z0-9\\u4e00-\\u9fa5]+$";
    /**
     * 正则匹配
     * @param nickname
     * 检查匹配的内容
     * @return 如果匹配返回true,否则返回false
     */
    private boolean checkNicknameValid(String nickname){
        // The pattern is compiled again on every check; it is only reached once per title-bar tap.
        Pattern pattern = Pattern.compile(NICKNAME_PATTERN);
        Matcher matcher = pattern.matcher(nickname);
        return matcher.matches();
    }

    @Override
    public void onNicknameUpdateSuccess(ReviseUserInfoEntity data) {
        // A success that arrives while the screen is closing returns here, before the cache is
        // updated or the event is posted.
        if (isFinishing()) {
            return;
        }
        try {
            Toast.makeText(getApplicationContext(), "昵称修改成功", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideLoading();
        KeyboardUtils.hideSoftInput(binding.etContent);
        // The cached and broadcast name is the userName the server returned, not the typed text.
        // With a null body the screen still closes, but nothing is cached or posted.
        if (data != null && data.getData() != null) {
            UserInfoManager.getInstance().setNickname(data.getData().getUserName());
            EditEntity event = new EditEntity("nickname");
            event.setNickname(data.getData().getUserName());
            // EditUserInfoActivity observes this key and updates its nickname row for events of
            // type "nickname".
            LiveEventBus.get("edit_user_info").post(event);
        }
        finish();
    }

    @Override
    public void onNicknameUpdateFailed(String msg) {
        // The failure toast is shown before the isFinishing check, so it appears even when the
        // screen is already closing.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showLong("昵称修改失败");
        } else {
            ToastUtils.showLong(msg);
        }
        if (isFinishing()) {
            return;
        }
        hideLoading();
    }

}
