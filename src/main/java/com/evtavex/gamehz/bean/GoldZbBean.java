/*
 * Plain data holder: five public int fields plus two strings.
 */
package com.evtavex.gamehz.bean;

public class GoldZbBean {
    public int overall;
    public int gameTotal;
    public int gold;
    public String nick;
    public String headImg;
    public int currentUserRanking;
}
