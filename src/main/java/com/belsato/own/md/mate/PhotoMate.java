/*
 * Groups a list of VideoMate entries under one time string; the list is null until it is assigned.
 */
package com.belsato.own.md.mate;

import java.util.ArrayList;

public class PhotoMate {//录像回放按日期分组后的都有数据（视频录像数据）

    public String time;
    public ArrayList<VideoMate> mates;//该日期下实体数组
}
