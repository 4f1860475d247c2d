/*
 * Builds the album group for one device: a one-entry map from the device's display name to an item
 * for each file in its photo folder, with name, path, modification time and did set.
 */
package com.belsato.hapseemate.registry;

import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.device.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The album's groups: group i holds the pictures saved for the i-th device, under the device's
 * name.
 */
public final class PhotoGroupLoader {

    private PhotoGroupLoader() {
    }

    public static Map<String, List<MediaItem>> loadGroup(int index) {
        Map<String, List<MediaItem>> group = new LinkedHashMap<>();
        List<MediaItem> photos = new ArrayList<>();
        String name = "";
        // An index outside the registry or a missing app context skips the folder read, so the map
        // still holds one entry: the empty name with an empty list.
        if (index >= 0 && index < DeviceRegistry.devices.size() && CommonUtil.getContext() != null) {
            DeviceInfo device = DeviceRegistry.devices.get(index);
            name = device.name != null ? device.name : device.did;
            File[] files = new File(CommonUtil.getPhotoPath(CommonUtil.getContext(), device.did)).listFiles();
            // listFiles gives null when the folder is missing or unreadable, which leaves the list
            // empty.
            if (files != null) {
                for (File f : files) {
                    MediaItem item = new MediaItem();
                    item.setName(f.getName());
                    item.setPath(f.getPath());
                    item.setTime(f.lastModified());
                    item.setDid(device.did);
                    photos.add(item);
                }
            }
        }
        group.put(name, photos);
        return group;
    }
}
