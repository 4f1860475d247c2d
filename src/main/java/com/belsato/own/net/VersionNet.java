/*
 * Builds the changelog URL by replacing the VERSION token with path, so path "1.2" turns
 * "VVERSION.html" into "V1.2.html", and passes it to the GET base with Version and UTF-8.
 */
package com.belsato.own.net;

import com.belsato.own.md.net.Version;
import com.belsato.own.net.base.BaseGetNet;
import com.belsato.own.net.base.BodyBox;
import com.belsato.own.net.base.OneResponse;

/**
 * 通用异步请求（检查更新）
 */

public final class VersionNet extends BaseGetNet<Version> {


    public VersionNet(String path, OneResponse<Version> response) {
        super("http://upgrade.vendor.example/UpgChangeLog/VVERSION.html".replace("VERSION", path), Version.class, BodyBox.CHARSET_UTF8, response, response);
        // onBegin is called right after the base constructor has stored the URL, result type,
        // charset and callbacks.
        onBegin();
    }
}
