/*
 * User profile: account-binding flags, invitation code, contact and display names, and four order
 * counters.
 */
package com.beltario.zxhq.bean;

public class UserBean {
    public boolean IsBindAli;
    public boolean IsBindWeChat;

    public String SelfInvitationCode;

    public String HeadImgUrl;
    public String PhoneNO;
    public String NikeName;
    public String AliNickName;

    public int DfkCount;
    public int DfhCount;
    public int ShCount;
    public int DshCount;

}
