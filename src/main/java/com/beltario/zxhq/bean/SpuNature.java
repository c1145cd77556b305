/*
 * Describes one selectable product attribute, such as the sample's colour, with its display order
 * and the options a buyer can pick.
 */
package com.beltario.zxhq.bean;

import java.util.List;

public class SpuNature {

    /**
     * NatureOptions : [{"OptionValue":"白色","NatureOptionID":642,"ShowSort":1,"CommodityID":30004,"NatureID":114,"NatureName":"颜色"},{"OptionValue":"琥珀色","NatureOptionID":644,"ShowSort":2,"CommodityID":30004,"NatureID":114,"NatureName":"颜色"},{"OptionValue":"暖灰色","NatureOptionID":647,"ShowSort":3,"CommodityID":30004,"NatureID":114,"NatureName":"颜色"},{"OptionValue":"雪青色","NatureOptionID":651,"ShowSort":4,"CommodityID":30004,"NatureID":114,"NatureName":"颜色"}]
     * NatureID : 114
     * ShowSort : 0
     * NatureName : 颜色
     */

    public int NatureID;
    /**
     * An int order key; the sample gives the attribute 0 and its options 1 to 4.
     */
    public int ShowSort;
    public String NatureName;
    public List<NatureOptionsBean> NatureOptions;

    /**
     * The sample options also carry ShowSort, CommodityID and NatureName, but this class has
     * fields only for OptionValue, NatureOptionID, status and NatureID.
     */
    public static class NatureOptionsBean {
        /**
         * OptionValue : 白色
         * NatureOptionID : 642
         * ShowSort : 1
         * CommodityID : 30004
         * NatureID : 114
         * NatureName : 颜色
         */

        public String OptionValue;
        public int NatureOptionID;
        public int status;//锁定
        public int NatureID;

    }
}
