// Stand-in for SmartRefreshLayout's RefreshLayout interface (io.github.scwang90:refresh-layout-kernel),
// which is served only as an AAR with resources. Only the members the app calls.
package com.scwang.smart.refresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore();
}
