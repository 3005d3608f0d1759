/*
 * Checks the exchange screen against BackendServer's goods, records and maintenance fields. It
 * covers paging until the server returns an empty page, the empty and error status texts, and the
 * records screen reached from the exchange screen. BACKEND is one static instance for every test,
 * so tests that clear goods or set maintenance restore it in finally.
 */
package com.app.micai.tianwen.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.app.micai.tianwen.R;
import com.app.micai.tianwen.Servers;
import com.app.micai.tianwen.ui.view.PagingRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ExchangeCenterActivityTest {
    /**
     * Reading Servers here also runs its static block before any activity is set up.
     */
    private final BackendServer backend = Servers.BACKEND;

    @Test
    public void pagesGoodsUntilAnEmptyPage() {
        ExchangeCenterActivity activity = Robolectric.setupActivity(ExchangeCenterActivity.class);
        // The adapter field is read directly. The test treats a non-null adapter as the sign that
        // the first page has been shown.
        Servers.waitFor(() -> activity.adapter != null);
        assertEquals("1280", ((TextView) activity.findViewById(R.id.tv_points)).getText().toString());
        // The first page holds PAGE_SIZE goods plus one extra trailing item.
        assertEquals(BackendServer.PAGE_SIZE + 1, activity.adapter.getItemCount());
        PagingRecyclerView list = activity.findViewById(R.id.rv_goods);
        GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
        // The trailing item at index PAGE_SIZE spans both grid columns, while goods span one.
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(BackendServer.PAGE_SIZE));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(0));

        list.scrollToPosition(activity.adapter.getItemCount() - 1);
        // Scrolling to the last item loads further pages until every server good is listed, plus
        // the trailing item.
        Servers.waitFor(() -> activity.adapter.getItemCount() == backend.goods.size() + 1);
        list.scrollToPosition(activity.adapter.getItemCount() - 1);
        // A second scroll gets an empty page, and the list marks itself finished with the count
        // unchanged.
        Servers.waitFor(list::isFinished);
        assertEquals(backend.goods.size() + 1, activity.adapter.getItemCount());
    }

    @Test
    public void emptyFirstPageShowsTheEmptyView() {
        // The goods are copied before clearing so that finally can put them back.
        List<Map<String, Object>> goods = new ArrayList<>(backend.goods);
        backend.goods.clear();
        try {
            assertEquals("暂无数据", statusAfterLoading());
        } finally {
            backend.goods.addAll(goods);
        }
    }

    @Test
    public void failedRequestShowsTheErrorView() {
        // A non-null maintenance value makes the backend fail requests. null restores normal
        // replies.
        backend.maintenance = "服务器维护中";
        try {
            assertEquals("加载失败，请稍后重试", statusAfterLoading());
        } finally {
            backend.maintenance = null;
        }
    }

    private String statusAfterLoading() {
        ExchangeCenterActivity activity = Robolectric.setupActivity(ExchangeCenterActivity.class);
        TextView status = activity.findViewById(R.id.status_view);
        // The status view only becomes visible once loading has ended with the empty or the error
        // case.
        Servers.waitFor(() -> status.getVisibility() == View.VISIBLE);
        return status.getText().toString();
    }

    @Test
    public void exchangeRecordsListsTheUsersRecords() {
        ExchangeCenterActivity center = Robolectric.setupActivity(ExchangeCenterActivity.class);
        center.findViewById(R.id.tv_exchange_records).performClick();
        ExchangeRecordsActivity records = Robolectric.buildActivity(ExchangeRecordsActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.lv_records);
        Servers.waitFor(() -> list.getAdapter() != null);
        assertEquals(backend.records.size(), list.getAdapter().getCount());
        // Each row holds the item name, two spaces and the points spent, then the time on a second
        // line.
        assertEquals("星空周边1  -100积分\n2026-12-01 20:15", list.getAdapter().getItem(0));
    }
}
