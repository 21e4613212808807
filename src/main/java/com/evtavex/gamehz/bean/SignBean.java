/*
 * Plain data holder: a long id and an int reward amount.
 */
package com.evtavex.gamehz.bean;

public class SignBean {
    public long id;
    public int signReward;
}
