package com.belsato.hapseemate.registry;

import android.content.Context;

import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.device.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The album's videos: the records saved for every device, which the player steps through.
 */
public final class AlbumManager {

    public static final List<MediaItem> videos = new ArrayList<>();

    private AlbumManager() {
    }

    /** Reads the record folders of all devices again. */
    public static void load(Context context) {
        videos.clear();
        for (DeviceInfo device : DeviceRegistry.devices) {
            File[] files = new File(CommonUtil.getRecordPath(context, device.did)).listFiles();
            if (files != null) {
                for (File f : files) {
                    MediaItem item = new MediaItem();
                    item.setName(f.getName());
                    item.setPath(f.getPath());
                    item.setTime(f.lastModified());
                    item.setDid(device.did);
                    videos.add(item);
                }
            }
        }
    }

    /** The video at a position, null outside the list. */
    public static MediaItem getVideo(int position) {
        return position >= 0 && position < videos.size() ? videos.get(position) : null;
    }
}
