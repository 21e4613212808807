/*
 * List-entry data holder with public fields and no logic; unlike ZixunDetail it is not Parcelable,
 * so it cannot be put into a Parcel directly.
 */
package com.evtavex.gamehz.bean;

public class Zixun {
    public long id;
    public String name;
    public String subHead;
    public int infoTypeData;
    public int infoLabelData;
    public String bigImg;
    public String screenshotOne;
    public String screenshotTwo;
    public String screenshotThree;
    public String screenshotFour;
    public int readNumber;
    public int clickNumber;
    public int commentNumber;
    public String isTop;
    public String isSystem;
    public String examine;
    public long createTime;
    public long createBy;
    public String content;
    public String cnick;
    public String headImg;
    public boolean clickStatus;

    /**
     * Starts false for each new instance; nothing in this class changes it, so a true value can
     * only come from outside code or from data mapped onto the field.
     */
    public boolean isad = false;
}
