package com.app.micai.tianwen.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks its listener for the next page (2, 3, ...) each time the list is scrolled to its end,
 * one page at a time, until finishLoadMore.
 */
public class PagingRecyclerView extends RecyclerView {
    /**
     * The page already shown, so the first request is for page 2.
     */
    private int page = 1;
    private boolean loading;
    private boolean finished;

    public interface OnLoadMoreListener {
        void loadMore(int page);
    }

    public PagingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapterWithPaging(Adapter<?> adapter, LayoutManager layoutManager, OnLoadMoreListener listener) {
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the bottom edge is reached; the loading
                // flag stops repeat requests while a page is on its way.
                if (!loading && !finished && !canScrollVertically(1)) {
                    loading = true;
                    // Pre-increment: starting from 1, the listener gets 2, then 3, and so on.
                    listener.loadMore(++page);
                }
            }
        });
    }

    /**
     * The page asked for has been appended; the next one may be asked for.
     */
    public void pageLoaded() {
        // Paging resumes only after this call, so an adapter must call it once each page is
        // inserted.
        loading = false;
    }

    public void finishLoadMore() {
        loading = false;
        finished = true;
        if (getAdapter() != null) {
            // Rebinds the last item, such as GoodsAdapter's footer, so that it can show its
            // finished text.
            getAdapter().notifyItemChanged(getAdapter().getItemCount() - 1);
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
