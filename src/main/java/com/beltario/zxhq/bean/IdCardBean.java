/*
 * Holds one saved identity card record; ConfirmOrderBean pairs it with an AddressInfoBean.
 */
package com.beltario.zxhq.bean;

import java.io.Serializable;

public class IdCardBean implements Serializable {

    public int UserID;
    public int CardID;
    public String CardName;
    public String IDCard;
    public boolean Status;
    public boolean IsDefault;
    public String EncrypIDCard;


}
