/*
 * Loads one page of goods and sends the outcome to the exchange-center view.
 */
package com.app.micai.tianwen.presenter;

import com.app.micai.tianwen.constant.AppConstants;
import com.app.micai.tianwen.contract.ExchangeCenterView;
import com.app.micai.tianwen.entity.GoodsEntity;

import com.blankj.utilcode.util.CollectionUtils;
import okhttp3.Request;

public class ExchangeCenterPresenter extends BasePresenter<ExchangeCenterView> {

    /**
     * Page 1 builds the screen; a later page is appended, and an empty one ends paging.
     */
    public void loadGoods(int page) {
        // Example: page 2 requests BASE_URL followed by "goods?page=2".
        Request request = new Request.Builder().url(AppConstants.BASE_URL + "goods?page=" + page).build();
        send(request, GoodsEntity.class, (entity, msg) -> {
            if (entity == null) {
                // A failed request shows the error view, whichever page it was for.
                view.showErrorView();
            } else if (page == 1) {
                view.showExchangeData(entity.getData());
            } else if (entity.getData() == null
                    || CollectionUtils.isEmpty(entity.getData().getPointsList())) {
                // A later page with no data or an empty list ends paging; page 1 is handled before
                // this check, so an empty first page still reaches showExchangeData.
                view.finishLoadingMore();
            } else {
                view.showPointsList(entity.getData().getPointsList());
            }
        });
    }
}
