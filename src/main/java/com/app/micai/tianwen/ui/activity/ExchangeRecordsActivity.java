/*
 * Lists the user's exchange records as plain rows. initData fetches them on a new thread with its
 * own OkHttp client, parses the JSON reply by hand and formats each record as one two-line string.
 * The UI thread then fills the list or shows the status view's error, and the loading dialog
 * opened before the request closes on both paths.
 */
package com.app.micai.tianwen.ui.activity;

import android.view.View;
import android.widget.ArrayAdapter;

import com.app.micai.tianwen.constant.AppConstants;
import com.app.micai.tianwen.databinding.ActivityExchangeRecordsBinding;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兑换记录: each record's goods, points and time.
 */
public class ExchangeRecordsActivity extends BaseActivity {
    private ActivityExchangeRecordsBinding binding;

    @Override
    public View createContentView() {
        binding = ActivityExchangeRecordsBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initData() {
        showLoading();
        new Thread(() -> {
            Request request = new Request.Builder().url(AppConstants.BASE_URL + "exchange/records").build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JSONObject reply = new JSONObject(response.body().string());
                // A non-zero code becomes an exception, so it shares the error path with network
                // and parse failures.
                if (reply.getInt("code") != 0) {
                    throw new IllegalStateException(reply.getString("msg"));
                }
                JSONArray data = reply.getJSONArray("data");
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject record = data.getJSONObject(i);
                    // Example: goodsName "Tea" with points 30 gives "Tea  -30积分", then the
                    // record's time on a second line. A record missing any of the three keys
                    // throws, and the whole list shows the error.
                    rows.add(record.getString("goodsName") + "  -" + record.getInt("points") + "积分\n"
                            + record.getString("time"));
                }
                // Views may only be touched on the UI thread, so the rows are handed over with
                // runOnUiThread.
                runOnUiThread(() -> showRecords(rows));
            } catch (Exception e) {
                runOnUiThread(() -> {
                    hideLoading();
                    binding.statusView.showError();
                });
            }
        }).start();
    }

    private void showRecords(List<String> rows) {
        hideLoading();
        // No records shows the empty text; the adapter is still set, with no rows.
        if (rows.isEmpty()) {
            binding.statusView.showEmpty();
        }
        binding.lvRecords.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
