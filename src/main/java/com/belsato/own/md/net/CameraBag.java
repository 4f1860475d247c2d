/*
 * Response whose raw JSON array onMates converts into Camera objects, which fastjson binds by
 * field name. The result is also stored in mates.
 */
package com.belsato.own.md.net;

import com.alibaba.fastjson.JSONArray;
import com.belsato.own.md.mate.Camera;

import java.util.ArrayList;

public final class CameraBag extends Base {
    public JSONArray data;
    public ArrayList<Camera> mates;//摄像机实体数组

    /**
     * 摄像机实体数组
     *
     * @return 结果
     */
    public ArrayList<Camera> onMates() {
        // A null array gives an empty list, so callers never receive null.
        if (data == null) {
            mates = new ArrayList<>();
        } else {
            int length = data.size();
            // The list is presized to the element count, and each call replaces mates with a new
            // list.
            mates = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                mates.add(data.getObject(i, Camera.class));
            }
        }
        return mates;
    }
}
