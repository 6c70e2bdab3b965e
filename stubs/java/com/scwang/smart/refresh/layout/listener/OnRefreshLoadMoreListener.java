// Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener (refresh-layout-kernel AAR).
package com.scwang.smart.refresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
