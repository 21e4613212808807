package com.evtavex.gamehz.fragment;

/**
 * 资讯第一个分类的列表，与ZixunChildFragment相同
 */
public class ZixunChildAdFragment extends ZixunChildFragment {
}
