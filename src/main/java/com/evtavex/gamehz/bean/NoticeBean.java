/*
 * Plain data holder for one record: a long id and three strings.
 */
package com.evtavex.gamehz.bean;

public class NoticeBean {
    public String noticeContent;
    public long noticeId;
    public String noticeTitle;
    public String noticeType;
}
