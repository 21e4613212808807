/*
 * Plain data holder with public fields only; id is a long, while the create and update times are
 * strings.
 */
package com.evtavex.gamehz.bean;

public class BannerBean {
    public long id;
    public String name;
    public String bannerUrl;
    public String bannerImg;
    public int type;
    public String status;
    public int orderNum;
    public String createTime;
    public String updateTime;
    public String isDelete;
    public String createBy;
    public String updateBy;
}
