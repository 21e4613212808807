/*
 * Plain data holder; status is an int, but the amounts and createTime are strings that need
 * parsing before arithmetic.
 */
package com.evtavex.gamehz.bean;

public class TxRecordBean {
    public long id;
    public String serverAmount;
    public String createTime;
    public String amount1;
    public int status;
    public String moblie;
    public String sbank;
    public String orderid;
    public String des;
    public String sbankName;
    public String sname;
}
