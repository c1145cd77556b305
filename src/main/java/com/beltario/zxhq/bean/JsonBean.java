/*
 * Models a province, city and district tree: each JsonBean is a province, its children are cities,
 * and each city's children are districts that carry only text and value.
 */
package com.beltario.zxhq.bean;

import java.util.ArrayList;

/**
 * 省市区三级联动
 */

public class JsonBean {


    /**
     * text : 北京市
     * value : 110000
     * children : [{"text":"北京市","value":110100,"children":[{"text":"东城区","value":110101},{"text":"西城区","value":110102},{"text":"朝阳区","value":110105},{"text":"丰台区","value":110106},{"text":"石景山区","value":110107},{"text":"海淀区","value":110108},{"text":"门头沟区","value":110109},{"text":"房山区","value":110111},{"text":"通州区","value":110112},{"text":"顺义区","value":110113},{"text":"昌平区","value":110114},{"text":"大兴区","value":110115},{"text":"怀柔区","value":110116},{"text":"平谷区","value":110117},{"text":"密云区","value":110118},{"text":"延庆区","value":110119}]}]
     */

    public String text;
    /**
     * Numeric value paired with text, e.g. 110000 for the sample province and 110100 for its city.
     */
    public int value;
    /**
     * The type and the field share the name children; Java keeps type and field names apart, so
     * both uses compile.
     */
    public ArrayList<children> children;

    public static class children {
        /**
         * text : 北京市
         * value : 110100
         * children : [{"text":"东城区","value":110101},{"text":"西城区","value":110102},{"text":"朝阳区","value":110105},{"text":"丰台区","value":110106},{"text":"石景山区","value":110107},{"text":"海淀区","value":110108},{"text":"门头沟区","value":110109},{"text":"房山区","value":110111},{"text":"通州区","value":110112},{"text":"顺义区","value":110113},{"text":"昌平区","value":110114},{"text":"大兴区","value":110115},{"text":"怀柔区","value":110116},{"text":"平谷区","value":110117},{"text":"密云区","value":110118},{"text":"延庆区","value":110119}]
         */


        public String text;
        public int value;
        /**
         * The element type thirdChildren has no children field, so districts are the leaves of the
         * tree.
         */
        public ArrayList<children.thirdChildren> children;

        /**
         * Not static, unlike children, so creating one in plain Java needs an enclosing children
         * instance.
         */
        public class thirdChildren {

            public String text;
            public int value;
        }
    }
}
