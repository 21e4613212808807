/*
 * Plain data holder of account fields with public access and no logic; counters are ints, ids are
 * longs, and most other values are strings.
 */
package com.evtavex.gamehz.bean;

public class User {
    public long id;
    public long cid;
    public String username;
    public int sex;
    public String nick;
    public String code;
    public String superiorCode;
    /**
     * Held as a string rather than a number, so arithmetic or comparisons need parsing first;
     * amount, two fields below, works the same way.
     */
    public String gold;
    public String headImg;
    public String amount;
    public String mobile;
    public int signs;
    public int signNum;
    public String lastSignTime;
    public int score;
    public int gameTotal;
    public int gameWin;
    public String openid;
    public String ticket;
    public int status;
    public int dynamic;
    public String version;
    public String channel;
    public int juvenileSwitch;
    public String lat;
    public String lnt;
    public String ip;
    public String operation;
    public int gzNum;
    public String lastdaySignTime;
}
