/*
 * Plain data holder: four public string fields, with no logic.
 */
package com.evtavex.gamehz.bean;

public class Txbankinfo {
    public String moblie;
    public String sbank;
    public String sbankName;
    public String sname;
}
