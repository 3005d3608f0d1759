/*
 * Drives the profile screen and its nickname, signature and avatar editors in Robolectric,
 * checking three things: what the screens show, what UserInfoManager caches and what BackendServer
 * stores. Each editor is opened from the intent its parent actually started, so the tests follow
 * real navigation and the extras it carries. Each network step is awaited with Servers.waitFor,
 * because results only arrive after the main looper has run. The @Before method makes the backend
 * and the local cache agree before every test, because earlier tests rename the user.
 */
package com.app.micai.tianwen.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.micai.tianwen.R;
import com.app.micai.tianwen.Servers;
import com.app.micai.tianwen.UserInfoManager;
import com.app.micai.tianwen.constant.AppConstants;
import com.app.micai.tianwen.ui.view.ByteLimitEditText;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

    @Before
    public void cacheUser() {
        // The backend and the cache are seeded with the same nickname so the screen's starting
        // value and the server's value match.
        Servers.BACKEND.user.put("userName", "观星者");
        UserInfoManager.getInstance().setNickname("观星者");
        UserInfoManager.getInstance().setProfile("仰望星空的人");
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // This takes the next started intent off the shadow's queue. If the screen started
        // nothing, the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from that same intent so any extras the parent added reach the
        // editor.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the text and taps the title bar's "保存". */
    private static void save(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.et_content)).setText(text);
        ((ViewGroup) editor.findViewById(R.id.title_bar)).getChildAt(2).performClick();
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView; an EditText also qualifies.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedValuesComeBackToTheProfile() {
        EditUserInfoActivity profile = Robolectric.setupActivity(EditUserInfoActivity.class);
        assertEquals("观星者", text(profile, R.id.tv_nickname));
        assertEquals("仰望星空的人", text(profile, R.id.tv_profile));

        profile.findViewById(R.id.rl_nickname).performClick();
        EditNicknameActivity nickname = open(profile, EditNicknameActivity.class);
        // The editor is pre-filled with the current nickname.
        assertEquals("观星者", text(nickname, R.id.et_content));
        save(nickname, "猎户座1");
        // The editor only finishes after the backend has accepted the name. Once it has, the
        // profile label, the cache and the server record all hold the new value without the
        // profile being reopened.
        Servers.waitFor(nickname::isFinishing);
        assertEquals("猎户座1", text(profile, R.id.tv_nickname));
        assertEquals("猎户座1", UserInfoManager.getInstance().getNickname());
        assertEquals("猎户座1", Servers.BACKEND.user.get("userName"));

        profile.findViewById(R.id.rl_profile).performClick();
        EditProfileActivity signature = open(profile, EditProfileActivity.class);
        assertEquals("5-20个字符之间", text(signature, R.id.tv_tips));
        // "hi" has 2 characters, below the 5 minimum. It is refused with a toast and the editor
        // stays open, so the next save works on the same screen.
        save(signature, "hi");
        assertEquals("输入的个人签名需在5-20个字符之间", Servers.toast());
        // This has 6 characters, so it passes the 5-20 rule.
        save(signature, "今夜星光灿烂");
        Servers.waitFor(signature::isFinishing);
        assertEquals("今夜星光灿烂", text(profile, R.id.tv_profile));
        assertEquals("今夜星光灿烂", UserInfoManager.getInstance().getProfile());
    }

    @Test
    public void nicknameRulesAndBackendRefusal() {
        EditNicknameActivity nickname = Robolectric.setupActivity(EditNicknameActivity.class);
        ByteLimitEditText field = nickname.findViewById(R.id.et_content);
        field.setText("星星星星星星");
        // The field counts bytes against a limit of 10. Each Chinese character counts 2, so six
        // are cut to five (10 bytes).
        assertEquals("星星星星星", field.getText().toString());
        field.setText("abcdefghijkl");
        // ASCII counts 1 per character, so 12 letters are cut to 10.
        assertEquals(10, field.getCurrentByteLen());

        // "ab" is refused by the 3-10 length check before any request is made.
        save(nickname, "ab");
        assertEquals("输入的昵称需在3-10个字符之间", Servers.toast());
        // The spaces fail the character check: only Chinese characters, digits and English letters
        // are allowed.
        save(nickname, "a b c");
        assertEquals("仅支持汉字,数字和英文", Servers.toast());
        save(nickname, "天文台");
        // "天文台" passes both local checks, and the refusal comes from BackendServer instead.
        Servers.waitFor(() -> "该昵称已被使用".equals(Servers.toast()));
        assertTrue(!nickname.isFinishing());
        // After a refusal the editor stays open and the cached nickname is unchanged.
        assertEquals("观星者", UserInfoManager.getInstance().getNickname());
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        EditUserInfoActivity profile = Robolectric.setupActivity(EditUserInfoActivity.class);
        profile.findViewById(R.id.rl_avatar).performClick();
        // tv_top is the album choice. No permissions are granted yet, so a rationale dialog comes
        // first.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_top).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(profile.getString(R.string.camera_and_storage_permission_apply),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the request that follows the confirmation run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());

        // Once the permissions are granted, the camera choice (tv_bottom) starts capture straight
        // away with no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());

        File photo = Servers.photo("picked.jpg", 120, 80);
        ArrayList<Photo> picked = new ArrayList<>();
        picked.add(new Photo(Uri.fromFile(photo)));
        // Request code 102 fakes the picker returning one Photo under the library's result key.
        profile.onActivityResult(102, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", picked));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The profile screen answers by starting the cropper for result 103, with the picked uri
        // as the data.
        assertEquals(103, crop.requestCode);
        Intent cropIntent = crop.intent;
        assertEquals(Uri.fromFile(photo), cropIntent.getData());

        UserHeaderCorpActivity cropper = Robolectric.buildActivity(UserHeaderCorpActivity.class, cropIntent).setup().get();
        cropper.findViewById(R.id.btn_confirm).performClick();
        Intent cropped = shadowOf(cropper).getResultIntent();
        Bitmap square = BitmapFactory.decodeFile(cropped.getStringExtra(AppConstants.IntentKey.CROP_IMAGE_PATH));
        assertEquals(80, square.getWidth());
        // The crop is 80 × 80, the shorter side of the 120 × 80 source.
        assertEquals(80, square.getHeight());

        // Passing the crop result back under 103 triggers the upload.
        profile.onActivityResult(103, Activity.RESULT_OK, cropped);
        Servers.waitFor(() -> "头像修改成功".equals(Servers.toast()));
        // The cache must end up holding exactly the avatar value the backend stored.
        assertEquals(Servers.BACKEND.user.get("avatar"), UserInfoManager.getInstance().getAvatar());
    }
}
