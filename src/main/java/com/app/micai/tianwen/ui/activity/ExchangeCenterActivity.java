/*
 * Shows the points mall as a paged two-column grid of goods. initView shows the loading indicator
 * and asks ExchangeCenterPresenter for page 1. The presenter answers through the
 * ExchangeCenterView methods. showExchangeData handles the first page: it sets the points label,
 * builds the grid and the adapter, and hands this activity to the list as its load-more listener.
 * After that, PagingRecyclerView calls loadMore with a page number. Later pages are added through
 * showPointsList, and the end of a load is marked through finishLoadingMore. Every callback
 * returns early while the activity is closing.
 */
package com.app.micai.tianwen.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.micai.tianwen.adapter.GoodsAdapter;
import com.app.micai.tianwen.databinding.ActivityExchangeCenterBinding;
import com.app.micai.tianwen.entity.GoodsEntity;
import com.app.micai.tianwen.ui.view.PagingRecyclerView;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.SizeUtils;

import com.app.micai.tianwen.presenter.ExchangeCenterPresenter;
import com.app.micai.tianwen.contract.ExchangeCenterView;

import java.util.List;

/**
 * 积分商城
 */
public class ExchangeCenterActivity extends BaseActivity implements ExchangeCenterView, PagingRecyclerView.OnLoadMoreListener {

    /**
     * The adapter stays null until showExchangeData gets a non-empty first page, and
     * showPointsList uses it without a check. So appends depend on a first page having been shown.
     */
    public GoodsAdapter adapter;
    private ActivityExchangeCenterBinding binding;
    private ExchangeCenterPresenter presenter;

    @Override
    public View createContentView() {
        binding = ActivityExchangeCenterBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initPresenter() {
        presenter = new ExchangeCenterPresenter();
        presenter.attachView(this);
    }

    @Override
    public void initView() {
        // The indicator is hidden by showExchangeData, showEmptyView or showErrorView, whichever
        // the presenter calls.
        showLoading();
        presenter.loadGoods(1);
    }

    @Override
    public void initListeners() {
        binding.tvExchangeRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExchangeCenterActivity.this, ExchangeRecordsActivity.class);
                startActivity(intent);
            }
        });
    }

    public void showEmptyView() {
        if (isFinishing()) {
            return;
        }
        hideLoading();
        binding.statusView.showEmpty();
    }

    /**
     * This only ends the list's load-more state. The loading indicator is not touched here.
     */
    public void finishLoadingMore() {
        if (isFinishing()) {
            return;
        }
        binding.rvGoods.finishLoadMore();
    }

    public void showPointsList(List<GoodsEntity.DataDTO.PointsListDTO> pointsList) {
        if (isFinishing()) {
            return;
        }
        adapter.appendData(binding.rvGoods, pointsList);
    }

    public void showErrorView() {
        if (isFinishing()) {
            return;
        }
        hideLoading();
        binding.statusView.showError();
    }

    public void showExchangeData(GoodsEntity.DataDTO data) {
        if (isFinishing()) {
            return;
        }
        // The empty paths below call hideLoading again through showEmptyView.
        hideLoading();
        // A missing first page shows the empty view, as an empty one does.
        if (data == null) {
            // This returns before the adapter is created, so adapter stays null.
            showEmptyView();
            return;
        }
        if (CollectionUtils.isEmpty(data.getPointsList())) {
            showEmptyView();
            return;
        }
        // The points label is set only when there are goods; the empty view leaves it unchanged.
        binding.tvPoints.setText(data.getUserGold() + "");
        // 创建GridLayoutManager，每行显示2个item
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // The last adapter position takes both spans and every other position takes one. For
        // example, with getItemCount 7, position 6 fills a row alone and positions 0-5 form three
        // rows of two. The lookup reads the adapter field when layout happens, so assigning it on
        // the next lines still works, and the null check covers any layout before that.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null && position == adapter.getItemCount() - 1) {
                    // 脚布局占满宽度
                    return layoutManager.getSpanCount();
                }
                // 其他布局占用1个跨度
                return 1;
            }
        });

        adapter = new GoodsAdapter(data.getPointsList());

        // Each item gets 12 dp on top and 6 dp on each side. Two items side by side are
        // therefore separated by both side offsets.
        binding.rvGoods.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = SizeUtils.dp2px(12f);
                outRect.left = SizeUtils.dp2px(6f);
                outRect.right = SizeUtils.dp2px(6f);
            }
        });
        // Passing this activity as the listener is what routes the list's load-more requests to
        // loadMore below.
        binding.rvGoods.setAdapterWithPaging(adapter, layoutManager, this);
    }

    @Override
    public void loadMore(int page) {
        // The page number from the list goes to the presenter unchanged. Its results come back
        // through the ExchangeCenterView callbacks above.
        presenter.loadGoods(page);
    }
}
