package com.beltario.zxhq.bean;

public class BannerInfoBean {

    /**
     * AdvertisementInfoID : 3b1cdf0e-c841-4106-ba24-7a4cccc1ef33
     * AdvertisementTypeID : 1
     * AdvertisementTypeName : 轮播广告商品
     * InfoPlace : 1
     * InfoPlaceName : 首页Banner
     * ActiveTitle : 夏日精品超惠购
     * ProductID : 30003
     * ProductName : 掌上红包
     * ServiceProviderID : 1
     * ActiveDetail : 打击哦哦们哦强大过个女孩啦和厂家啦看来噶糯米根若干哦哦我女扮男装为女拍摄为哦铁锨
     * Status : false
     * Sort : 1
     * BeginTime : 2018-01-25
     * EndTime : 1899-12-01
     */

    public String AdvertisementInfoID;
    public int AdvertisementTypeID;
    public String AdvertisementTypeName;
    public int InfoPlace;
    public String InfoPlaceName;
    public String ActiveTitle;
    public int ProductID;
    public String ProductName;
    public int ServiceProviderID;
    public String ActiveImg;
    public String ActiveDetail;
    public boolean Status;
    public int Sort;
    public String BeginTime;
    public String EndTime;
}
