/*
 * Shows a just-taken photo whose path and file name arrive as intent extras, and lets the user
 * post it, share it to WeChat chat or Moments, delete it, or save it to the system gallery.
 * initData loads the image and creates the ShareAction that shareImage reconfigures on every
 * share. Leaving through the title-bar back button or system back inserts the photo into the media
 * store. Without a path extra nothing is loaded and shareAction stays null, and the share buttons
 * return before using it.
 */
package com.app.micai.tianwen.ui.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.app.micai.tianwen.databinding.ActivityPhotoTakenBinding;
import com.blankj.utilcode.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import app.core.base.common.UserManager;
import app.core.base.common.config.Constants;
import app.core.base.common.view.listener.OnBackClickListener;
import app.sdk.AnalyticsEvents;
import app.core.base.common.util.ImageLoader;
import app.tools.android.util.AppUtil;
import app.tools.android.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class PhotoTakenActivity extends BaseActivity {
    private ActivityPhotoTakenBinding binding;
    private String photoPath; // 存储照片路径
    private String photoFileName;
    private ShareAction shareAction; // 定义 ShareAction
    /**
     * One listener is shared by both share targets and only toasts the outcome; onStart does
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // 开始分享时的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // 分享成功时的回调
            ToastUtils.showLong("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // 分享失败时的回调
            ToastUtils.showLong("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // 分享取消时的回调
            ToastUtils.showLong("分享取消");
        }
    };

    @Override
    public View createContentView() {
        binding = ActivityPhotoTakenBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initData() {
        photoPath = getIntent().getStringExtra("photo_taken_path"); // 从Intent获取照片路径
        photoFileName = getIntent().getStringExtra("photo_taken_file_name"); // 从Intent获取照片文件名
        // 如果photoPath为空，直接返回
        if (TextUtils.isEmpty(photoPath)) {
            // An early return leaves shareAction null. The share handlers check photoPath first,
            // so they never call shareImage in that state.
            return;
        }

        binding.ivPhoto.reset();
        ImageLoader.loadPath(binding.ivPhoto, photoPath); // 加载照片

        // 初始化shareAction
        shareAction = new ShareAction(this);
    }

    @Override
    public void initListeners() {
        binding.titleBar.setBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View v) {
                savePhotoToGallery();
            }
        });
        binding.btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login and must tap again afterwards; the
                // post screen is not opened automatically.
                if (!UserManager.getInstance().isLoggedIn()) {
                    UserManager.getInstance().toLogin(PhotoTakenActivity.this);
                    return;
                }
                AnalyticsEvents.trackPhotoTakenClick("一键发帖");
                Intent intent = new Intent(PhotoTakenActivity.this, SendPostsActivity.class);
                // The post screen receives the path under the same extra key this screen was
                // given.
                intent.putExtra("photo_taken_path", photoPath);
                PhotoTakenActivity.this.startActivity(intent);
            }
        });

        binding.btnShareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(photoPath)) {
                    return;
                }
                // The install check runs before analytics and sharing, so a share that cannot work
                // is not tracked.
                if (!AppUtil.isAppInstalled(Constants.WeChat.PACKAGE_NAME)) {
                    ToastUtils.showShort("请安装微信");
                    return;
                }
                AnalyticsEvents.trackPhotoTakenClick("微信分享");
                // 微信分享
                shareImage(SHARE_MEDIA.WEIXIN, new File(photoPath));
            }
        });

        binding.btnShareMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(photoPath)) {
                    return;
                }
                if (!AppUtil.isAppInstalled(Constants.WeChat.PACKAGE_NAME)) {
                    ToastUtils.showShort("请安装微信");
                    return;
                }
                AnalyticsEvents.trackPhotoTakenClick("朋友圈分享");
                // 微信朋友圈分享
                shareImage(SHARE_MEDIA.WEIXIN_CIRCLE, new File(photoPath));
            }
        });
        binding.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(photoPath)) {
                    FileUtil.delete(photoPath);
                }
                // The event is posted even when there was no path to delete; subscribers get the
                // value 0.
                LiveEventBus.get("delPic", Integer.class).post(0);
                PhotoTakenActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // savePhotoToGallery still runs after super starts finishing, because finishing only
        // schedules teardown.
        super.onBackPressed();
        savePhotoToGallery();
    }

    @Override
    public void onStartup() {

    }

    /**
     * Each call inserts a new gallery entry. The "saved" toast shows only when the photo was read.
     */
    private void savePhotoToGallery() {
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }
        try {
            // Copies the file into the media store with photoFileName as the title and an empty
            // description; the returned URI string is not checked.
            MediaStore.Images.Media.insertImage(getContentResolver(), photoPath, photoFileName, "");
            ToastUtils.showShort("照片已保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same file serves as both the image and its thumbnail. Each call resets media, platform
     * and callback on the shared ShareAction before sharing.
     */
    private void shareImage(SHARE_MEDIA platform, File photoFile) {
        UMImage image = new UMImage(PhotoTakenActivity.this, photoFile);
        image.setThumb(new UMImage(PhotoTakenActivity.this, photoFile));
        shareAction.withMedia(image);
        shareAction.setPlatform(platform).setCallback(shareListener).share();
    }
}
