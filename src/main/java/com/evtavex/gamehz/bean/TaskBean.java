/*
 * Plain data holder; reward and status are strings, so numeric use needs parsing.
 */
package com.evtavex.gamehz.bean;

public class TaskBean {
    public long id;
    public String name;
    public String reward;
    public String status;
    public String content;
}
