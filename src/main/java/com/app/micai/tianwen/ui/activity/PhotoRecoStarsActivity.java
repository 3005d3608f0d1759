/*
 * Takes or picks a sky photo, uploads it to an Astrometry.net-style plate-solving service, and
 * shows the solved sky position and an annotated image. Control runs from the picker result in
 * onActivityResult to startUpload. startUpload runs login, uploadImage, pollJobResult and
 * parseResult in order on one background thread, and each view update goes back through
 * runOnUiThread. photoBitmap, imageWidth and imageHeight are written on the UI thread before the
 * worker starts, and the worker reads them afterwards.
 */
package com.app.micai.tianwen.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.app.micai.tianwen.databinding.ActivityPhotoRecoStarsBinding;

import app.core.base.common.util.ImageLoader;
import app.core.base.common.view.LoadingView;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PhotoRecoStarsActivity extends BaseActivity implements LoadingView {
    
    // 常量定义
    private static final String API_KEY = "YOUR_ASTROMETRY_API_KEY";
    /**
     * Every endpoint is built by appending a relative path such as "api/login" to this value, so
     * it must end with a slash.
     */
    private static final String ASTROMETRY_BASE_URL = System.getProperty("tianwen.astrometry_url", "https://nova.astrometry.net/");
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_PICK_IMAGE = 2;
    
    // 成员变量
    private ActivityPhotoRecoStarsBinding binding;
    /**
     * Set in onActivityResult, then read by the worker thread when it compresses the photo, and by
     * onAnalyzeClick to decide whether a photo is still needed.
     */
    private Bitmap photoBitmap;
    /**
     * Written on the worker thread once the upload has returned an id.
     */
    private String submissionId;
    /**
     * Local photo size, used as the fallback when the job status reply carries no width or height.
     */
    private int imageWidth;
    private int imageHeight;
    
    @Override
    public View createContentView() {
        // The binding must exist before initListeners and the other view methods touch it.
        binding = ActivityPhotoRecoStarsBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onStartup() {
       
    }

    @Override
    public void initListeners() {
        binding.btnCamera.setOnClickListener(this::onCameraClick);
        binding.btnGallery.setOnClickListener(this::onGalleryClick);
        binding.btnAnalyze.setOnClickListener(this::onAnalyzeClick);
        
        // 设置图片适应方式
        ViewGroup.LayoutParams params = binding.ivStarChart.getLayoutParams();
        // A full-height view with CENTER_INSIDE scales a large photo down to fit without cropping,
        // and never enlarges a small one.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        binding.ivStarChart.setLayoutParams(params);
        binding.ivStarChart.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void showLoading() {
        binding.layoutLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        binding.layoutLoading.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled pick or a null intent is ignored, and any earlier photoBitmap is kept.
        if (resultCode == RESULT_OK && data != null) {
            try {
                if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    // 处理拍照结果
                    Bundle extras = data.getExtras();
                    // A capture intent without an output URI returns only a small thumbnail in the
                    // "data" extra, so that thumbnail is what gets uploaded.
                    photoBitmap = (Bitmap) extras.get("data");
                } else if (requestCode == REQUEST_PICK_IMAGE) {
                    // 处理从相册选择的结果
                    Uri imageUri = data.getData();
                    // Decodes the full image on the UI thread; a missing or unreadable URI throws
                    // into the catch below.
                    photoBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                }
                
                // Each new photo is shown and uploaded straight away, so no separate analyze step
                // is needed.
                if (photoBitmap != null) {
                    // 获取图片原始尺寸
                    imageWidth = photoBitmap.getWidth();
                    imageHeight = photoBitmap.getHeight();
                    
                    // 显示选中的图片
                    binding.ivStarChart.setImageBitmap(photoBitmap);
                    binding.ivPlaceholder.setVisibility(View.GONE); // 隐藏默认图标
                    
                    // 自动开始上传和分析
                    startUpload();
                }
            } catch (Exception e) {
                e.printStackTrace();
                binding.tvStatus.setText("图片加载失败: " + e.getMessage());
            }
        }
    }
    
    /**
     * Resets the status view on the UI thread, then hands all network work to a new thread so the
     * UI thread never blocks on HTTP.
     */
    private void startUpload() {
        // 显示上传进度
        binding.tvStatus.setText("正在上传照片...");
        binding.layoutResult.setVisibility(View.GONE);
        binding.layoutLoading.setVisibility(View.VISIBLE);
        
        // 在后台线程中执行上传和分析任务
        new Thread(() -> {
            try {
                // 上传图片并获取任务ID
                String uploadedJobId = uploadImage();
                // Null means login did not yield a session, or the upload reply was not 2xx.
                if (uploadedJobId == null) {
                    runOnUiThread(this::showUploadFailed);
                    return;
                }
                
                // 设置成员变量job_id
                this.submissionId = uploadedJobId;
                
                // 显示分析进度
                runOnUiThread(this::showAnalyzing);
                
                // 轮询分析结果
                JSONObject result = pollJobResult(uploadedJobId);
                
                // Null covers a non-2xx poll, a "failure" status, a failed calibration fetch, or
                // 30 polls without success.
                if (result == null) {
                    runOnUiThread(this::showAnalysisFailed);
                    return;
                }
                
                // 解析结果
                parseResult(result);
                
            } catch (Exception e) {
                // Catches network and I/O errors from the upload and poll steps; parseResult
                // reports its own errors.
                runOnUiThread(() -> showError(e));
            } finally {
                // Runs on every path, including the early returns. runOnUiThread posts in order,
                // so the status text is set before the overlay hides.
                runOnUiThread(this::hideProgress);
            }
        }).start();
    }
    
    private void showUploadFailed() {
        binding.tvStatus.setText("上传失败");
    }
    
    private void showAnalyzing() {
        binding.tvStatus.setText("正在分析星空图像...");
    }
    
    private void showAnalysisFailed() {
        binding.tvStatus.setText("分析失败或超时");
    }
    
    private void showError(Exception e) {
        binding.tvStatus.setText("错误: " + e.getMessage());
    }
    
    private void hideProgress() {
        binding.layoutLoading.setVisibility(View.GONE);
    }
    
    /**
     * Runs on the worker thread, so the values are prepared here and only the view update is
     * posted to the UI thread.
     */
    private void parseResult(JSONObject result) {
        try {
            Log.d("Astrometry", "Parsing result: " + result.toString());
            
            // 获取星空信息
            double ra = result.getDouble("ra");
            double dec = result.getDouble("dec");
            
            // 格式化RA和DEC
            String raStr = formatRightAscension(ra);
            String decStr = formatDeclination(dec);
            
            // 获取其他天文参数
            double parity = result.getDouble("parity");
            double orientation = result.getDouble("orientation");
            double pixscale = result.getDouble("pixscale");
            double radius = result.getDouble("radius");
            String annotatedUrl = result.getString("annotated_image_url");
            
            // The lambda captures the local values, which are effectively final.
            runOnUiThread(() -> showResult(raStr, decStr, orientation, pixscale, parity, radius, annotatedUrl));
            
        } catch (Exception e) {
            Log.e("Astrometry", "Error parsing astrometry result", e);
            runOnUiThread(() -> showParseError(e));
        }
    }
    
    private void showParseError(Exception e) {
        binding.tvStatus.setText("结果解析失败: " + e.getMessage());
    }
    
    private void showResult(String raStr, String decStr, double orientation, double pixscale, 
                          double parity, double radius, String annotatedUrl) {
        binding.tvCoordinates.setText("RA " + raStr + ", DEC " + decStr);
        binding.tvOrientation.setText("方向: " + String.format("%.2f", orientation) + "°\n像素比例: " 
                + String.format("%.2f", pixscale) + " arcsec/pixel");
        // Parity is printed with plain double formatting, for example "1.0", while radius is
        // rounded to two places.
        binding.tvParity.setText("奇偶性: " + parity + "\n半径: " + String.format("%.2f", radius) + "°");
        
        // 加载标记后的图片
        loadAnnotatedImage(annotatedUrl);
        
        binding.layoutResult.setVisibility(View.VISIBLE);
        binding.tvStatus.setText("分析完成！");
    }
    
    /**
     * Converts degrees to hours at 15° per hour and truncates each field. For example, ra 83.82
     * gives 5.588 h, then 35.28 m, then 16.8 s, shown as "05h 35m 16.8s".
     */
    private String formatRightAscension(double ra) {
        double hours = ra / 15.0;
        int h = (int) hours;
        double minutes = (hours - h) * 60;
        int m = (int) minutes;
        double seconds = (minutes - m) * 60;
        return String.format("%02dh %02dm %04.1fs", h, m, seconds);
    }
    
    /**
     * The sign is kept apart from the magnitude so that values between 0 and -1 still print "-".
     * For example, -5.391 gives 5°, 23.46', 27.6", shown as "-05° 23' 27.6\"", and -0.5 gives
     * "-00° 30' 00.0\"".
     */
    private String formatDeclination(double dec) {
        int sign = dec < 0 ? -1 : 1;
        dec = Math.abs(dec);
        int degrees = (int) dec;
        double minutes = (dec - degrees) * 60;
        int min = (int) minutes;
        double seconds = (minutes - min) * 60;
        return String.format("%s%02d° %02d' %04.1f\"", 
                            sign < 0 ? "-" : "+", degrees, min, seconds);
    }
    
    /**
     * Called from showResult on the UI thread, and replaces the local photo in ivStarChart with
     * the remote annotated image. The catch only covers exceptions thrown by the call itself.
     */
    private void loadAnnotatedImage(String url) {
        Log.d("Astrometry", "Loading annotated image from: " + url);

        try {
            // 加载标注图片
            ImageLoader.loadUrl(url, binding.ivStarChart);
        } catch (Exception e) {
            Log.e("Astrometry", "Error loading annotated image", e);
            binding.tvStatus.setText("标注图加载失败");
        }
    }
    
    private void onCameraClick(View v) {
        launchCamera();
    }

    private void onGalleryClick(View v) {
        pickFromGallery();
    }

    /**
     * Once a photo is chosen this does nothing, because the upload already started from
     * onActivityResult.
     */
    private void onAnalyzeClick(View v) {
        // 尚未选择图片时打开相册
        if (photoBitmap == null) {
            pickFromGallery();
        }
    }
    
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to handle the capture intent, the click does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }
    
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }
    
    // 登录获取session
    private String login() throws Exception {
        OkHttpClient client = new OkHttpClient();
        JSONObject json = new JSONObject();
        json.put("apikey", API_KEY);
        
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("request-json", json.toString())
                .build();
                
        Request request = new Request.Builder()
                .url(ASTROMETRY_BASE_URL + "api/login")
                .post(body)
                .build();
                
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                JSONObject result = new JSONObject(jsonData);
                
                if ("success".equals(result.optString("status"))) {
                    Log.d("Astrometry", "session response received");
                    // Returns null if the reply has no session key, so uploadImage stops before
                    // sending the photo.
                    return result.optString("session", null);
                }
            }
        }
        
        return null;
    }
    
    // 上传图片并返回任务ID
    private String uploadImage() throws Exception {
        // Logs in again on each upload, so each submission gets a fresh session.
        String session = login();
        if (session == null) return null;
        
        // 将内存中的Bitmap转换为字节数组
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Re-encodes the in-memory bitmap as JPEG at quality 90; the service receives these bytes,
        // not the original file.
        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        byte[] imageBytes = stream.toByteArray();
        
        OkHttpClient client = new OkHttpClient();
        
        // 构建请求体
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("request-json", "{\"publicly_visible\": \"n\", "
                        + "\"allow_modifications\": \"n\", "
                        + "\"session\": \"" + session + "\"}");
        // The JSON part carries the session and marks the submission as not public and not
        // modifiable; the file part holds the JPEG bytes.
        builder.addFormDataPart(
            "file",
            "sky_photo.jpg",
            RequestBody.create(
                MediaType.parse("image/jpeg"),
                imageBytes // 直接使用字节数组
            )
        );
        MultipartBody body = builder.build();
        
        Request request = new Request.Builder()
                .url(ASTROMETRY_BASE_URL + "api/upload")
                .post(body)
                .build();
                
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                JSONObject result = new JSONObject(jsonData);
                // Returns the "subid" field, or null if it is absent. A non-2xx reply also leads
                // to null.
                return result.optString("subid", null);
            }
        }
        
        return null;
    }
    
    // 轮询获取任务结果
    private JSONObject pollJobResult(String jobId) throws Exception {
        OkHttpClient client = new OkHttpClient();
        Log.e("analyzePhoto: jobId", jobId);
        // 30 polls × 10 s is about 300 s, the five-minute limit.
        for (int i = 0; i < 30; i++) { // 最多等待5分钟
            Request request = new Request.Builder()
                    .url(ASTROMETRY_BASE_URL + "api/jobs/" + jobId)
                    .build();
                    
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.e("Astrometry", "Jobs request failed with code: " + response.code());
                    break;
                }
                
                String jobsResponse = response.body().string();
                Log.d("Astrometry", "Jobs response: " + jobsResponse);
                
                JSONObject jsonData = new JSONObject(jobsResponse);
                String status = jsonData.optString("status");
                Log.d("Astrometry", "Job status: " + status);
                
                if ("success".equals(status)) {
                    // 获取图片尺寸
                    int width = jsonData.optInt("width", imageWidth);
                    int height = jsonData.optInt("height", imageHeight);
                    
                    // 成功，获取任务详情
                    Request infoRequest = new Request.Builder()
                            .url(ASTROMETRY_BASE_URL + "api/jobs/" + jobId + "/calibration/")
                            .build();
                            
                    try (Response infoResponse = client.newCall(infoRequest).execute()) {
                        if (!infoResponse.isSuccessful()) {
                            Log.e("Astrometry", "Calibration request failed with code: " + infoResponse.code());
                            // A failed calibration fetch ends polling at once with null; it is not
                            // retried.
                            return null;
                        }
                        
                        String infoData = infoResponse.body().string();
                        Log.d("Astrometry", "Calibration response: " + infoData);
                        
                        // Of the keys added below, parseResult reads the annotated image URL. ra,
                        // dec, parity, orientation, pixscale and radius must come from the reply,
                        // or getDouble throws and the parse error is shown.
                        JSONObject result = new JSONObject(infoData);
                        
                        // 添加图片尺寸和标记图片URL到结果中
                        result.put("processed_width", width);
                        result.put("processed_height", height);
                        // The annotated image URL is built from the base URL and job id rather
                        // than read from any reply.
                        result.put("annotated_image_url", ASTROMETRY_BASE_URL + "annotated_display/" + jobId);
                        result.put("job_id", jobId);

                        // 获取标注信息数据，使用字符串保存原始JSON
                        Request annotationsRequest = new Request.Builder()
                                .url(ASTROMETRY_BASE_URL + "api/jobs/" + jobId + "/annotations/")
                                .build();

                        // Annotation errors never fail the whole result; they only leave the
                        // annotations entry empty.
                        try (Response annotationsResponse = client.newCall(annotationsRequest).execute()) {
                            if (annotationsResponse.isSuccessful() && annotationsResponse.body() != null) {
                                String annotationsRawData = annotationsResponse.body().string();
                                Log.d("Astrometry", "Annotations response: " + annotationsRawData);
                                
                                // 验证JSON格式是否有效
                                if (annotationsRawData.trim().startsWith("{") || annotationsRawData.trim().startsWith("[")) {
                                    // 保存原始JSON字符串
                                    result.put("annotations_data_string", annotationsRawData);
                                } else {
                                    Log.e("Astrometry", "Invalid JSON format for annotations data");
                                    // In org.json, put with a null value removes the key, so on
                                    // failure the key is absent rather than holding null.
                                    result.put("annotations_data_string", null);
                                }
                            } else {
                                Log.e("Astrometry", "Annotations request failed with code: " + annotationsResponse.code());
                                result.put("annotations_data_string", null);
                            }
                        } catch (Exception e) {
                            Log.e("Astrometry", "Error fetching annotations data", e);
                            result.put("annotations_data_string", null);
                        }
                        
                        return result;
                    }
                } else if ("failure".equals(status)) {
                    // 失败
                    Log.e("Astrometry", "Job failed with status: " + status);
                    break;
                }
            }
            
            // 等待10秒后再次检查
            Thread.sleep(10000);
            
            // 更新进度
            final int progress = (int) (((i + 1) / 30.0f) * 100);
            // The sleep and progress update run after each non-terminal poll. For example, i=0
            // gives 3%, i=14 gives 50%, and i=29 gives 100% just before returning null.
            runOnUiThread(() -> showProgress(progress));
        }
        
        return null;
    }
    
    // 显示进度
    private void showProgress(int progress) {
        binding.tvStatus.setText("分析中... (" + progress + "%)");
    }

    public void showErrorText(String message) {
        binding.tvStatus.setText("错误: " + message);
    }

    @Override
    public void initData() {

    }
}
