/*
 * Shows the exchange goods as rows of a PagingRecyclerView, followed by one footer whose text says
 * whether more pages are coming. The first page is copied in on construction; each later page
 * arrives through appendData, which inserts the rows and then lets the view ask for the next page.
 * The footer reads the view's finished flag each time it is bound, so when finishLoadMore rebinds
 * the last item, the footer switches to its final text.
 */
package com.app.micai.tianwen.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.micai.tianwen.databinding.ItemGoodsBinding;
import com.app.micai.tianwen.entity.GoodsEntity.DataDTO.PointsListDTO;
import com.app.micai.tianwen.ui.view.PagingRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.core.base.common.util.ImageLoader;

/**
 * The goods, then one footer that tells whether more are loading.
 */
public class GoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every other position has view type 0, a goods row.
     */
    private static final int TYPE_FOOTER = 1;
    private final List<PointsListDTO> goods;
    private PagingRecyclerView recyclerView;

    public GoodsAdapter(List<PointsListDTO> goods) {
        // Copied, so later appends never touch the caller's list.
        this.goods = new ArrayList<>(goods);
    }

    public void appendData(PagingRecyclerView recyclerView, List<PointsListDTO> more) {
        // Example: with 10 goods, a page of 5 is inserted at positions 10 to 14, and the footer
        // moves from 10 to 15.
        int start = goods.size();
        goods.addAll(more);
        notifyItemRangeInserted(start, more.size());
        // Runs after the insert, so the following scroll to the end asks for the next page.
        recyclerView.pageLoaded();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The cast requires this adapter to be attached to a PagingRecyclerView; the footer reads
        // this field when it is bound.
        this.recyclerView = (PagingRecyclerView) recyclerView;
    }

    @Override
    public int getItemCount() {
        // One more than the goods for the footer, so an empty list still shows it.
        return goods.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer always sits at the position right after the last goods item.
        return position == goods.size() ? TYPE_FOOTER : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        // The binding rides on the row's tag, so onBindViewHolder can find the row's views without
        // a holder subclass.
        ItemGoodsBinding binding = ItemGoodsBinding.inflate(LayoutInflater.from(parent.getContext()));
        View root = binding.getRoot();
        root.setTag(binding);
        return new RecyclerView.ViewHolder(root) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == goods.size()) {
            ((TextView) holder.itemView).setText(recyclerView.isFinished() ? "没有更多了" : "加载中...");
            return;
        }
        PointsListDTO item = goods.get(position);
        ItemGoodsBinding binding = (ItemGoodsBinding) holder.itemView.getTag();
        binding.tvGoodsName.setText(item.goodsName);
        binding.tvGoodsPoints.setText(item.points + "积分");
        // Starts a new download on every bind of a row.
        ImageLoader.loadUrl(item.goodsImage, binding.ivGoods);
    }
}
