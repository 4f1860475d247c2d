/*
 * Paged news response: status, message, page and total arrive with a raw JSON array that onMates
 * turns into NewsBean objects. The TYPE_ constants are plain ints for callers, and nothing in this
 * class reads them.
 */
package com.belsato.own.md.net;

import com.alibaba.fastjson.JSONArray;
import com.belsato.own.box.LogBox;
import com.belsato.own.md.old.NewsBean;

import java.util.ArrayList;

public class NewsArray {
    public static final int TYPE_DATA = 0;//有数据
    public static final int TYPE_MORE = 1;//判断是否有加载更多
    public static final int TYPE_END = 2;//没有加载更多

    public int status;
    public String message;
    public JSONArray data;

    public int page;
    public int total;

    public ArrayList<NewsBean> mates;

    /**
     * 转实体
     *
     * @return 结果
     */
    public ArrayList<NewsBean> onMates() {
        // A missing array gives an empty list rather than null.
        if (data == null) {
            mates = new ArrayList<>();
        } else {
            int length = data.size();
            mates = new ArrayList<>(length);
            // Each element is bound to NewsBean, logged, then stamped before it is added, so the
            // list keeps the array's order.
            for (int i = 0; i < length; i++) {
                NewsBean mate = data.getObject(i, NewsBean.class);
                LogBox.e("-->"+mate.toString());
                // Every converted bean gets -1 here, so every returned entry starts with that
                // value whatever the JSON held.
                mate.setIsCheckOrVisi(-1);
                mates.add(mate);
            }
        }
        return mates;
    }

}
