/*
 * One menu entry: a title plus a mutable isChoose selection flag.
 */
package com.beltario.zxhq.bean;

public class HomeMenuBean {

    public String title;
    public boolean isChoose;

}
