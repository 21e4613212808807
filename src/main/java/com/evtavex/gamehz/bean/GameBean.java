/*
 * Plain data holder with public fields only, including several reserve strings that nothing in
 * this class reads or sets.
 */
package com.evtavex.gamehz.bean;

public class GameBean {
    public long id;
    public String name;
    public String briefIntro;
    public String url;
    public String logImg;
    public int oneType;
    public int twoType;
    public String version;
    public String provider;
    public String operator;
    public String createBy;
    public String updateBy;
    /**
     * Both times here are long values, unlike the string times in several sibling beans, so the
     * source data for them must be numeric.
     */
    public long createTime;
    public long updateTime;
    public int delFlag;
    public int status;
    public int price;
    public String reserve2;
    public String reserve3;
    public String reserve4;
    public String reserve5;
    public String reserve6;
    public String reserve7;
    public String reserve8;
}
