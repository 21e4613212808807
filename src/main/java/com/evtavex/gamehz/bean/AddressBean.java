/*
 * Plain data holder: three public string fields, with no logic or defaults.
 */
package com.evtavex.gamehz.bean;

public class AddressBean {
    public String name;
    public String parent;
    public String value;
}
