// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): the layout as its listener sees it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
