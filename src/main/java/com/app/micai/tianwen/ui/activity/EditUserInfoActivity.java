/*
 * Shows the user's avatar, nickname and signature from UserInfoManager, and routes each row to its
 * editor. The nickname and signature editors are started without a result. Their changes come back
 * as "edit_user_info" events, which an observer tied to this activity's lifecycle uses to update
 * the text rows. For the avatar, a bottom dialog checks permissions and starts a photo pick under
 * pickRequestCode. onActivityResult then sends the first photo to UserHeaderCorpActivity under
 * code 103, and uploads the cropped path through UserInfoPresenter. onAvatarUpdateSuccess caches
 * and shows the new avatar and posts a "user_avatar" event.
 */
package com.app.micai.tianwen.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.app.micai.tianwen.R;
import com.app.micai.tianwen.databinding.ActivityEditUserInfoBinding;
import com.app.micai.tianwen.entity.EditEntity;
import com.app.micai.tianwen.entity.ReviseUserInfoEntity;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.jeremyliao.liveeventbus.LiveEventBus;

import com.app.micai.tianwen.utils.FileProviderUtils;
import com.app.micai.tianwen.utils.DialogUtils;
import com.app.micai.tianwen.utils.PhotoEngineUtils;
import com.app.micai.tianwen.utils.ImageLoadUtils;
import com.app.micai.tianwen.UserInfoManager;
import com.app.micai.tianwen.constant.AppConstants;
import com.app.micai.tianwen.presenter.UserInfoPresenter;
import com.app.micai.tianwen.contract.EditUserInfoView;
import com.app.micai.tianwen.contract.listener.ClickCallback;
import f.m.a.c_2;

import java.util.ArrayList;

/**
 * 修改用户基本信息 (昵称、个人签名、头像)
 */
public class EditUserInfoActivity extends BaseActivity implements EditUserInfoView {

    private ActivityEditUserInfoBinding binding;
    /**
     * Both the album and the camera picker use this code.
     */
    private int pickRequestCode = 102;
    /**
     * The dialog is created once, on the first avatar tap, and reused afterwards. Its shared
     * listener reads this field to dismiss it.
     */
    private Dialog dialog;

    /**
     * The view, the listener and the window are set up only while the dialog is null, so later
     * calls only show it again.
     */
    private void showAvatarDialog() {
        if (dialog == null) {
            View inflate = LayoutInflater.from(EditUserInfoActivity.this)
                    .inflate(R.layout.dialog_head1, null);
            TextView tvTop = inflate.findViewById(R.id.tv_top);
            TextView tvBottom = inflate.findViewById(R.id.tv_bottom);
            TextView tvCancel = inflate.findViewById(R.id.tv_cancel);
            // One listener serves all three rows: tv_top leads to the album pick, tv_cancel only
            // dismisses, and any other row (tv_bottom) leads to the camera pick.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == null) {
                        return;
                    }
                    // The dialog is dismissed first on every button, cancel included, so the
                    // permission prompt or picker never opens on top of it.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    int id = v.getId();
                    if (id != R.id.tv_cancel) {
                        // The keyboard is hidden before the picker or the permission prompt takes
                        // over the screen.
                        KeyboardUtils.hideSoftInput(EditUserInfoActivity.this);
                        // Both isGranted checks must pass to pick at once. Otherwise a confirm
                        // dialog comes first; its "授权" button runs the same pick, and its other
                        // button does nothing.
                        if (PermissionUtils.isGranted(Manifest.permission.CAMERA)
                                && PermissionUtils.isGranted("STORAGE")) {
                            if (v.getId() == R.id.tv_top) {
                                pickAlbumPhoto();
                            } else {
                                pickCameraPhoto();
                            }
                        } else {
                            // The tip names what is missing. With camera granted it asks for
                            // storage, with storage granted it asks for camera, and with neither
                            // it asks for both.
                            String permissionTips;
                            if (PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
                                permissionTips =
                                        EditUserInfoActivity.this.getString(R.string.storage_permission_apply);
                            } else if (PermissionUtils.isGranted("STORAGE")) {
                                permissionTips =
                                        EditUserInfoActivity.this.getString(R.string.camera_permission_apply);
                            } else {
                                permissionTips =
                                        EditUserInfoActivity.this.getString(R.string.camera_and_storage_permission_apply);
                            }
                            //申请权限
                            if (v.getId() == R.id.tv_top) {
                                DialogUtils.showConfirmDialog(EditUserInfoActivity.this, permissionTips,
                                        "授权", new ClickCallback() {
                                            @Override
                                            public void onClick(View v) {
                                                pickAlbumPhoto();
                                            }
                                        }, new ClickCallback() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });
                            } else {
                                DialogUtils.showConfirmDialog(EditUserInfoActivity.this, permissionTips,
                                        "授权", new ClickCallback() {
                                            @Override
                                            public void onClick(View v) {
                                                pickCameraPhoto();
                                            }
                                        }, new ClickCallback() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });
                            }
                        }
                    }
                }
            };
            tvTop.setOnClickListener(listener);
            tvBottom.setOnClickListener(listener);
            tvCancel.setOnClickListener(listener);
            dialog = new Dialog(this, R.style.CustomDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(inflate);
        }
        // Showing is skipped while the activity is closing, and any exception from show is caught
        // and printed instead of ending the app.
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The chain starts from this activity and the app's FileProvider authority, and ends on
     * pickRequestCode, which onActivityResult matches for the pick step.
     */
    private void pickAlbumPhoto() {
        c_2.m(EditUserInfoActivity.this)
                .v(FileProviderUtils.getAuthority())
                .K(pickRequestCode);
    }

    /**
     * Like pickAlbumPhoto, this chain also passes the image engine from PhotoEngineUtils. Both end
     * on the same request code, so onActivityResult cannot tell an album pick from a camera pick.
     */
    private void pickCameraPhoto() {
        c_2.h(EditUserInfoActivity.this, false, PhotoEngineUtils.getImageEngine())
                .v(FileProviderUtils.getAuthority())
                .u(1)
                .C(false)
                .t(false)
                .K(pickRequestCode);
    }

    private UserInfoPresenter presenter;

    @Override
    public View createContentView() {
        binding = ActivityEditUserInfoBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initPresenter() {
        presenter = new UserInfoPresenter();
        presenter.attachView(this);
    }

    @Override
    public void initView() {
        ImageLoadUtils.loadAvatar(binding.ivAvatar, UserInfoManager.getInstance().getAvatar());
        binding.tvNickname.setText(UserInfoManager.getInstance().getNickname());
        binding.tvProfile.setText(UserInfoManager.getInstance().getProfile());
        // The observer is bound to this activity's lifecycle. It updates only the text rows, so
        // the "user_avatar" events this activity posts match neither branch here.
        LiveEventBus.get("edit_user_info", EditEntity.class).observe(this,
                new Observer<EditEntity>() {
                    @Override
                    public void onChanged(EditEntity event) {
                        if (event == null) {
                            return;
                        }
                        // The constant comes first in these equals calls, so an event with a null
                        // type skips both branches instead of throwing.
                        if ("nickname".equals(
                                event.getEditType())) {
                            binding.tvNickname.setText(event.getNickname());
                        }
                        if ("profile".equals(
                                event.getEditType())) {
                            binding.tvProfile.setText(event.getProfile());
                        }
                    }
                });
    }

    @Override
    public void initListeners() {
        binding.rlAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });
        binding.rlNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result: the editor reports back only through the
                // "edit_user_info" event handled in initView.
                Intent intent = new Intent(EditUserInfoActivity.this,
                        EditNicknameActivity.class);
                startActivity(intent);
            }
        });
        binding.rlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditUserInfoActivity.this,
                        EditProfileActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that carries no Intent is dropped for both the pick and the crop step.
        if (data == null) {
            return;
        }
        // This is a two-step flow. The pick returns the photos, and the first photo's uri goes
        // to the crop screen under 103. 103 returns the cropped file path, which is then uploaded.
        if (requestCode == pickRequestCode) {
            // Only the first photo of the returned list is used, even if several come back.
            ArrayList<Photo> resultPhotos =
                    data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            // A missing or empty list ends the flow here, without opening the crop screen.
            if (CollectionUtils.isNotEmpty(resultPhotos)) {
                Intent intent = new Intent(this, UserHeaderCorpActivity.class);
                intent.setData(resultPhotos.get(0).uri);
                // 103 must differ from pickRequestCode (102). If they matched, the crop result
                // would enter the pick branch above and never be uploaded.
                startActivityForResult(intent, 103);
            }
        } else if (requestCode == 103) {
            String path = data.getStringExtra(AppConstants.IntentKey.CROP_IMAGE_PATH);
            // Without a cropped path there is no upload and no loading indicator.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // The indicator is hidden by onAvatarUpdateSuccess or onAvatarUpdateFailed.
            showLoading();
            presenter.updateAvatar(path);
        }
    }

    @Override
    public void onAvatarUpdateSuccess(ReviseUserInfoEntity data) {
        // The toast and hideLoading run before any isFinishing check, so they happen even on a
        // closing screen.
        ToastUtils.showShort("头像修改成功");
        hideLoading();
        if (data != null && data.getData() != null) {
            String avatar = data.getData().getAvatar();
            // The cache is updated before the isFinishing check. A closing screen still stores the
            // new avatar, but skips the image reload and the event.
            UserInfoManager.getInstance().setAvatar(avatar);
            if (isFinishing()) {
                return;
            }
            ImageLoadUtils.loadAvatar(binding.ivAvatar, avatar);
            // This activity's own observer ignores the "user_avatar" type, because it handles only
            // "nickname" and "profile".
            EditEntity event = new EditEntity("user_avatar");
            event.setAvatar(avatar);
            LiveEventBus.get("edit_user_info").post(event);
        }
    }

    @Override
    public void onAvatarUpdateFailed(String msg) {
        // As in the editors, the failure toast is shown before the isFinishing check.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showShort("头像修改失败");
        } else {
            ToastUtils.showShort(msg);
        }
        if (isFinishing()) {
            return;
        }
        hideLoading();
    }
}
