/*
 * Plain data holder: an int type and a string label.
 */
package com.evtavex.gamehz.bean;

public class ZxType {
    public int type;
    public String label;
}
