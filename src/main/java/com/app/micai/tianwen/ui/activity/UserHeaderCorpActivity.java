/*
 * Lets the user confirm a centred square crop of a picked image and returns it as a JPEG file.
 * initData decodes the image from the intent's content URI and closes the screen if that fails.
 * The confirm button crops the image, writes it to the cache directory and returns the file's path
 * to the caller.
 */
package com.app.micai.tianwen.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.app.micai.tianwen.constant.AppConstants;
import com.app.micai.tianwen.databinding.ActivityUserHeaderCorpBinding;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the photo of the intent's uri to a centred square and returns the file's path under
 * CROP_IMAGE_PATH.
 */
public class UserHeaderCorpActivity extends BaseActivity {
    private ActivityUserHeaderCorpBinding binding;
    private Bitmap photo;

    @Override
    public View createContentView() {
        binding = ActivityUserHeaderCorpBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initData() {
        // Opened through the content resolver so that content URIs can be read; a failure is only
        // logged here and is caught by the null check below.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            photo = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (photo == null) {
            ToastUtils.showLong("图片加载失败");
            finish();
            return;
        }
        binding.ivPhoto.setImageBitmap(photo);
    }

    @Override
    public void initListeners() {
        binding.btnConfirm.setOnClickListener(v -> {
            // Example: a 4000×3000 image gives side 3000 and offsets ((4000−3000)/2, 0), which is
            // (500, 0).
            int side = Math.min(photo.getWidth(), photo.getHeight());
            Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2,
                    (photo.getHeight() - side) / 2, side, side);
            // The timestamp gives each crop its own file, so an earlier crop is not overwritten.
            File file = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                ToastUtils.showLong("图片保存失败");
                // Leaves the screen open with no result set.
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(AppConstants.IntentKey.CROP_IMAGE_PATH, file.getPath()));
            finish();
        });
    }
}
