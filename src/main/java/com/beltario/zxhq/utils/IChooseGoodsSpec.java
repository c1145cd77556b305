/*
 * Callback that receives a clicked position and a tag string.
 */
package com.beltario.zxhq.utils;

public interface IChooseGoodsSpec {
    void onClick(int position, String tag);
}
