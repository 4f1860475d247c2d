/*
 * Response whose raw fastjson array onMates turns into Banner objects; the result is also kept in
 * mates.
 */
package com.belsato.own.md.net;

import com.alibaba.fastjson.JSONArray;
import com.belsato.own.md.db.Banner;

import java.util.ArrayList;
import java.util.List;

public final class BannerArray extends Base {
    public JSONArray data;
    public List<Banner> mates;

    /**
     * 转实体
     *
     * @return 结果
     */
    public List<Banner> onMates() {
        // A missing array yields an empty list, never null, so callers can iterate without a
        // check.
        if (data == null) {
            mates = new ArrayList<>();
        } else {
            int length = data.size();
            // The list is sized to the array, and each call rebuilds mates from scratch rather
            // than appending.
            mates = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                Banner mate = data.getObject(i, Banner.class);
                mates.add(mate);
            }
        }
        return mates;
    }
}
