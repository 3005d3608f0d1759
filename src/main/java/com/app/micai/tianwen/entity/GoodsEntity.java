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
            private String goodsName;
            private String goodsImage;
            private int points;

            public String getGoodsName() {
                return goodsName;
            }

            public String getGoodsImage() {
                return goodsImage;
            }

            public int getPoints() {
                return points;
            }
        }
    }
}
