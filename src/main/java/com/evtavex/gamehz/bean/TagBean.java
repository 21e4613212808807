/*
 * Public fields plus isSelected, which starts false on every new instance and can be changed
 * freely.
 */
package com.evtavex.gamehz.bean;

public class TagBean {
    public long dictCode;
    public String dictLabel;
    public boolean isSelected = false;
}
