/*
 * The exchange-center reply as Gson reads it: data holds the user's gold and one page of goods,
 * each with its name, image URL and points cost. A reply without data leaves getData null.
 */
package com.app.micai.tianwen.entity;

import java.util.List;

public class GoodsEntity extends BaseEntity {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private int userGold;
        private List<PointsListDTO> pointsList;

        public int getUserGold() {
            return userGold;
        }

        public List<PointsListDTO> getPointsList() {
            return pointsList;
        }

        public static class PointsListDTO {
            public String goodsName;
            public String goodsImage;
            public int points;
        }
    }
}
