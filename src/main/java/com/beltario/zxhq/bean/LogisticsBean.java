/*
 * Holds one shipment's carrier, tracking code and thumbnail, plus its track events as a list of
 * LogisticsTrackBean, each with a memo and time.
 */
package com.beltario.zxhq.bean;

import java.util.List;

public class LogisticsBean {

    public int TransCompanyID;
    public String TransCompanyName;
    public String CarryCode;
    public String SelfLifting;
    public String Thumb;
    public List<LogisticsTrackBean> LogisticsTrackList;


    public static class LogisticsTrackBean {

        public String TransCompanyCode;
        public String LogisticsMemo;
        public String CarryCode;
        public String TrackTime;
        public int status;
    }
}
