/*
 * Lists the signals an event carries: login state, navigation, refreshes and dialogs.
 */
package com.beltario.zxhq.message;

/**
 * Kinds of MessageEvent.
 */
public enum MessageType {
    LOGIN_IN,
    LOGIN_LOGOUT,
    BACK_HOME,
    BACK_SHOP,
    REFRESH_ORDER,
    REFRESH_SHOP_PRIRCE,
    REFRESH_SHOP_LIST,
    HOME_REFRESH_SHOP_NUM,
    DIALOG_GOODS_SPU,
    DIALOG_SHOP_LOGIN
}
