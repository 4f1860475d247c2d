// Stand-in for BannerViewPager's page adapter (com.zhpan.bannerview): the page layout and how a page shows its item.
package com.zhpan.bannerview;

public abstract class BaseBannerAdapter<T> {

    public abstract void bindData(BaseViewHolder<T> holder, T data, int position, int pageSize);

    public abstract int getLayoutId(int viewType);
}
