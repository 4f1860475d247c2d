// Stand-in for the cptr pull-to-refresh library (com.chanven.lib.cptr): asks for the next page.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
