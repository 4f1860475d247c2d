/*
 * Builds a camera version-check request as JSON and hands it to HttpSyncPostJsonUtil, together
 * with the caller's handler and request code. The method returns right after execute is called.
 */
package com.belsato.own.box;

import android.os.Handler;

import com.belsato.own.app.Power;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.NetVersionBean;
import com.belsato.own.md.net.VersionBean;
import com.belsato.own.net.HttpSyncPostJsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本检查工具类
 */
public class UpdateCheckUtil {

    /**
     * 提交摄像机版本检查请求
     *
     * @param mCameraMate
     * @param version
     * @param mRemoteHandler
     * @param ver_type
     * @param httpRequestCode
     */
    public static void checkVersionHttp(CameraMate mCameraMate, String version, Handler mRemoteHandler, String ver_type, int httpRequestCode) {
        // mCameraMate must not be null, because its did is read here to identify the device.
        String did = mCameraMate.did;

        List<NetVersionBean> netVersionBeen = new ArrayList<>();
        NetVersionBean bean = new NetVersionBean(did, version);
        netVersionBeen.add(bean);
        Gson gson = new Gson();
        // The one-entry list of did and version is serialized first and stored as a string in
        // verList. The outer JSON therefore carries it as escaped JSON text, not as a nested
        // array.
        String versionList = gson.toJson(netVersionBeen);

        VersionBean versionBean = new VersionBean();
        versionBean.setVerType(ver_type);
        versionBean.setVerList(versionList);

        String verLists = gson.toJson(versionBean);

        LogBox.e("---camera versionCheck 请求调用前," + verLists);

        // The handler and httpRequestCode are passed along with the fixed value 199. execute then
        // receives the version-check URL and the JSON text.
        HttpSyncPostJsonUtil postJsonUtil = new HttpSyncPostJsonUtil(
                mRemoteHandler, 199, httpRequestCode);
        postJsonUtil.execute(Power.Url.PUSH_NET_VERSION_CHECK, verLists);
    }
}
