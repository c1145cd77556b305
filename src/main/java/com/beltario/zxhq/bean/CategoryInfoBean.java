package com.beltario.zxhq.bean;

public class CategoryInfoBean {

    /**
     * $id : 1
     * CategoryID : 1
     * CategoryCode : PHONE
     * CategoryName : 手机通讯
     */
    public String $id;
    /**
     * $id comes from the serializer's reference tracking, while CategoryID is the real key.
     */
    public int CategoryID;
    public String CategoryCode;
    public String CategoryName;

}
