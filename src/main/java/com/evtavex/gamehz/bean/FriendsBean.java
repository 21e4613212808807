package com.evtavex.gamehz.bean;

/**
 * One row of the scrolling friends list: a name and the coins shown beside it.
 */
public class FriendsBean {
    private String name;
    private String coin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }
}
