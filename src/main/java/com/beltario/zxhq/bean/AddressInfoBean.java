/*
 * Holds one saved delivery address as plain public fields, with no logic of its own.
 */
package com.beltario.zxhq.bean;

import java.io.Serializable;

/**
 * Implementing Serializable lets a whole instance be written through Java serialization and passed
 * as one object.
 */
public class AddressInfoBean implements Serializable {

    public int AddressID;
    public int UserID;
    public String ReceiveName;
    public String Province;
    public String City;
    public String Distrinct;
    public String Street;
    public String Address;
    public String Mobile;
    public boolean Status;
    public String CreateTime;
    public String CardID;
    public boolean Sex;
    public boolean IsDefault;
    public int ServiceProviderID;
    public String LastUpdateTime;
}
