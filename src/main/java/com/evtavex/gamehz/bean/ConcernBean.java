/*
 * Plain data holder: a long id and two public string fields.
 */
package com.evtavex.gamehz.bean;

public class ConcernBean {
    public long uid;
    public String nicks;
    public String hImg;
}
