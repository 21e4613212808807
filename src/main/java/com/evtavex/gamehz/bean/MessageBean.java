/*
 * Plain data holder; mid and uid are longs, and createTime is a string.
 */
package com.evtavex.gamehz.bean;

public class MessageBean {
    public long mid;
    public String content;
    public String createTime;
    public String status;
    public long uid;
    public String titles;
}
