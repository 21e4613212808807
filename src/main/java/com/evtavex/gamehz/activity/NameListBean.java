package com.evtavex.gamehz.activity;

/**
 * A user who bound my invitation code, as answered by user/getListLower.
 */
public class NameListBean {
    private String headImg;
    private String nick;
    private String invite_reward;

    public String getHeadImg() {
        return headImg;
    }

    public String getNick() {
        return nick;
    }

    public String getInvite_reward() {
        return invite_reward;
    }
}
