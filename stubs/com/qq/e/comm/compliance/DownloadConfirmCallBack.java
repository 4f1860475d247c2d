// Stand-in for the GDT (Tencent ads) SDK download-confirm callback.
package com.qq.e.comm.compliance;

public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
