/*
 * Plain data holder: two public string fields, with no logic.
 */
package com.evtavex.gamehz.bean;

public class MsgType {
    public String type;
    public String label;
}
