package com.valravex.library.sku.bean;

/**
 * One spec value of a SKU (a NatureDetail entry): attribute name, e.g. 颜色, and the value.
 */
public class SkuAttribute {

    public int NatureID;
    /**
     * The chooser groups rows by this name and compares values by OptionValue, both by exact text.
     */
    public String NatureName;
    public String OptionValue;
}
