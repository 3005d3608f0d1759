/*
 * Covers the photo-result screen: saving to the gallery, deleting, posting and sharing.
 * GalleryShadow is installed through @Config. open() writes a fresh JPEG and starts the screen
 * with its path and name extras, keeping the file in the photo field so a test can check it was
 * removed. Login and WeChat availability are switched by the tests through UserManager's setter
 * and the shadow package manager. Analytics are read back from the AnalyticsEvents log tag, which
 * Robolectric clears between tests.
 */
package com.app.micai.tianwen.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.micai.tianwen.GalleryShadow;
import com.app.micai.tianwen.R;
import com.app.micai.tianwen.Servers;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.base.common.UserManager;

@Config(shadows = GalleryShadow.class)
@RunWith(RobolectricTestRunner.class)
public class PhotoTakenActivityTest {
    /**
     * Set by each open(). A second open() rewrites the same file.
     */
    private File photo;

    private PhotoTakenActivity open() throws Exception {
        photo = Servers.photo("taken.jpg", 64, 48);
        Intent intent = new Intent().putExtra("photo_taken_path", photo.getPath()).putExtra("photo_taken_file_name", "taken.jpg");
        PhotoTakenActivity activity = Robolectric.buildActivity(PhotoTakenActivity.class, intent).setup().get();
        // A drawable shows the image was loaded from the path extra.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_photo)).getDrawable());
        return activity;
    }

    @Test
    public void backSavesToTheGalleryAndDeleteRemovesThePhoto() throws Exception {
        // This screen is opened without extras, so going back has nothing to save.
        Robolectric.buildActivity(PhotoTakenActivity.class).setup().get().onBackPressed();
        // null here means no toast was shown at all.
        assertNull(Servers.toast());
        PhotoTakenActivity activity = open();
        ((ViewGroup) activity.findViewById(R.id.title_bar)).getChildAt(0).performClick();
        assertEquals("照片已保存", Servers.toast());
        assertTrue(activity.isFinishing());
        // The first insert the screen made went to external images in MediaStore.
        Uri saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved);

        List<Integer> deleted = new ArrayList<>();
        // The observer is registered before the delete so it cannot miss the event. observeForever
        // needs no lifecycle owner.
        LiveEventBus.get("delPic", Integer.class).observeForever(deleted::add);
        PhotoTakenActivity again = open();
        again.findViewById(R.id.btn_delete).performClick();
        Servers.waitFor(() -> !deleted.isEmpty());
        assertFalse(photo.exists());
        assertTrue(again.isFinishing());
    }

    @Test
    public void postNeedsALoginThenSendsThePhoto() throws Exception {
        PhotoTakenActivity activity = open();
        activity.findViewById(R.id.btn_post).performClick();
        // Without a login the screen shows a prompt and starts nothing.
        assertEquals("请先登录", Servers.toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        UserManager.getInstance().setLoggedIn(true);
        activity.findViewById(R.id.btn_post).performClick();
        // The login is reset right after the click because UserManager is one shared instance that
        // later tests also read.
        UserManager.getInstance().setLoggedIn(false);
        SendPostsActivity post = Robolectric.buildActivity(SendPostsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertNotNull(((ImageView) post.findViewById(R.id.iv_photo)).getDrawable());
        ((EditText) post.findViewById(R.id.et_content)).setText("今晚的猎户座");
        post.findViewById(R.id.btn_send).performClick();
        Servers.waitFor(post::isFinishing);
        assertEquals("发布成功", Servers.toast());
        // The newest post on the server carries the text typed here.
        assertEquals("今晚的猎户座", Servers.BACKEND.posts.get(Servers.BACKEND.posts.size() - 1).get("content"));
        // Index 0 is this test's only analytics line, because the log is empty at the start of
        // each test.
        assertEquals("photo_taken_click 一键发帖", ShadowLog.getLogsForTag("AnalyticsEvents").get(0).msg);
    }

    @Test
    public void sharingNeedsWeChatThenHandsThePhotoToIt() throws Exception {
        PhotoTakenActivity activity = open();
        activity.findViewById(R.id.btn_share_moments).performClick();
        // No WeChat package is installed yet, so the share is refused before ShareAction runs.
        assertEquals("请安装微信", Servers.toast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package with WeChat's name is enough for the app to treat WeChat as
        // present.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        activity.findViewById(R.id.btn_share_wechat).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        // The image is passed as a content uri from FileProvider, never as a file uri.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals("分享成功", Servers.toast());
        assertEquals("photo_taken_click 微信分享", ShadowLog.getLogsForTag("AnalyticsEvents").get(0).msg);

        // From here on, startActivity throws ActivityNotFoundException when nothing resolves the
        // intent. ShareAction catches that and reports onError, which gives "分享失败".
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_share_moments).performClick();
        assertEquals("分享失败", Servers.toast());
    }
}
