/*
 * What ExchangeCenterPresenter drives: page 1's data, later pages' items, the end of paging, and
 * the empty and error states.
 */
package com.app.micai.tianwen.contract;

import com.app.micai.tianwen.entity.GoodsEntity;

import java.util.List;

public interface ExchangeCenterView {
    void showExchangeData(GoodsEntity.DataDTO data);

    void showPointsList(List<GoodsEntity.DataDTO.PointsListDTO> pointsList);

    void finishLoadingMore();

    void showEmptyView();

    void showErrorView();
}
