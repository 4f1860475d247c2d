/*
 * Settings screen that shows the app and camera SDK versions, opens the suggestion screen, offers
 * an update download and logs the user out. The toolbar back arrow and the logout confirmation
 * both finish with result code 15 and a "logout" extra of "no" or "yes" for the caller. An update
 * runs through startDownload, which starts a DownloadTask that reports to downloadHandler; the
 * handler moves the progress dialog and, on completion, passes the file to installApk, which
 * installs it only when its signing certificates match this app's. downloadActive gates the
 * handler, so cancel and onDestroy stop further progress updates and installation.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.ProgressDialog;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.gcm.PushState;
import com.belsato.hapseemate.net.DownloadTask;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ToastUtil;
import com.ixrelor.ipcam.lib.control.IpCamManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class PersonSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleView;
    private RelativeLayout suggestionLayout;
    private RelativeLayout checkVersionLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout manualLayout;
    private RelativeLayout yingdaoLayout;
    private TextView versionView;
    private TextView checkVersionView;
    private TextView quitView;

    private ProgressDialog loadingDialog;
    private Thread downloadThread;
    /**
     * Cleared by cancel, by a finished install and by onDestroy; downloadHandler ignores progress
     * and completion messages while it is false.
     */
    public boolean downloadActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_setting);
        initViews();
        IpCamManager.getInstance().getVersionName();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.host_setting);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow reports result 15 with "logout" set to "no"; the quit dialog uses
                // the same code with "yes", so the caller tells them apart by the extra only.
                Intent intent = new Intent();
                intent.putExtra("logout", "no");
                setResult(15,intent);
                finish();
            }
        });
        versionView = (TextView) findViewById(R.id.tv_version);
        checkVersionView = (TextView) findViewById(R.id.tv_check_version);
        quitView = (TextView) findViewById(R.id.tv_quit_app);
        checkVersionLayout = (RelativeLayout) findViewById(R.id.rl_check_version);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        manualLayout = (RelativeLayout) findViewById(R.id.rl_use_shouce);
        yingdaoLayout = (RelativeLayout) findViewById(R.id.rl_yingdao);
        suggestionLayout = (RelativeLayout) findViewById(R.id.rl_suggest);

        suggestionLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        manualLayout.setOnClickListener(this);
        yingdaoLayout.setOnClickListener(this);
        quitView.setOnClickListener(this);
        showVersionInfo();
    }

    private void showVersionInfo() {
        try {
            // If the package lookup fails, the version text keeps its layout value and only the
            // update hint below is set.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            versionView.setText(getString(R.string.version) + " " + version
                    + "  sdk " + IpCamManager.getInstance().getVersionName());
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        // MainActivity.hasUpdate of 0 means no newer version; any other value offers the update.
        if (MainActivity.hasUpdate == 0){
            checkVersionView.setText(R.string.version_newest);
        }else {
            checkVersionView.setText(R.string.have_new_version);
        }
    }

    @Override
    public void onClick(View v) {
        suggestionLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        manualLayout.setOnClickListener(this);
        yingdaoLayout.setOnClickListener(this);
        quitView.setOnClickListener(this);
        switch (v.getId()){
            case R.id.rl_suggest:
                startActivity(new Intent(PersonSettingActivity.this, SuggestionActivity.class));
                break;
            case R.id.rl_check_version:
                if (MainActivity.hasUpdate == 0){
                    ToastUtil.show(PersonSettingActivity.this, getString(R.string.sys_info_new));
                }else {
                    // An empty note is replaced by the default text in the shared
                    // MainActivity.updateNote, so it stays filled for later checks too.
                    if (TextUtils.isEmpty(MainActivity.updateNote)){
                        MainActivity.updateNote = getString(R.string.app_version_updata);
                    }
                    final ConfirmDialog dialog = new ConfirmDialog();
                    dialog.show(PersonSettingActivity.this,
                            getString(R.string.dialog_hint),
                            MainActivity.updateNote,
                            getText(R.string.cancel).toString(),
                            getText(R.string.ok).toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the confirm button starts the download, from
                                    // MainActivity.updateLink.
                                    startDownload(MainActivity.updateLink);
                                    dialog.dismiss();
                                }
                            });
                }
                break;
            case R.id.tv_quit_app:
                 final ConfirmDialog dialog = new ConfirmDialog();
                dialog.show(PersonSettingActivity.this,getText(R.string.dialog_hint).toString(),
                        getText(R.string.message).toString(), getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Log.d("dismissDialog", "点击了PersonSettingActivity  dismissDialog");
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //清空数据
                                dialog.dismiss();
                                //清除Token
                                CommonUtil.saveString(PersonSettingActivity.this,"token","");
                                //清除微信token
                                SharedPrefs.putString(PersonSettingActivity.this,"wx_token","");
                                //清除微信openId
                                SharedPrefs.putString(PersonSettingActivity.this,"wx_open_id","");
                                // Device registrations are dropped and the device list emptied,
                                // and the unread push count goes back to 0.
                                DeviceRegistry.unregisterAll();
                                PushState.unreadCount = 0;
                                DeviceRegistry.devices.clear();

                                Intent intent = new Intent();
                                intent.putExtra("logout", "yes");
                                setResult(15,intent);
                                finish();
                            }
                        });
                break;
        }
    }
    private void startDownload(String st) {
        // Fixed path in the app's private files, which no other app can replace between the
        // signature check and the install; each download overwrites the previous file.
        String savePath = new File(getFilesDir(), "iHomeCare.apk").getPath();
        // Set before the thread starts so its first progress messages are not ignored.
        downloadActive = true;
        // The 1 and 2 passed to DownloadTask match the progress and completion cases of
        // downloadHandler.
        downloadThread = new DownloadTask(st, savePath, downloadHandler, 1, 2);
        downloadThread.start();
        loadingDialog = ProgressDialog.getInstance();
        loadingDialog.show(PersonSettingActivity.this, getString(R.string.sys_updata),
                getText(R.string.message).toString(), getText(R.string.cancel).toString(),
                getText(R.string.ok).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel interrupts the download and clears downloadActive, so a message
                        // already queued neither moves the bar nor installs.
                        loadingDialog.dismiss();
                        downloadThread.interrupt();
                        downloadThread = null;
                        downloadActive = false;
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This button only hides the dialog; the download keeps running and its
                        // file is still installed when it completes.
                        loadingDialog.dismiss();
                    }
                });
    }
    public Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (downloadActive) {
                        // msg.arg1 carries the progress value handed to setProgress.
                        loadingDialog.setProgress(msg.arg1);
                    }
                    break;
                case 2:
                    // The completion message carries the downloaded File in msg.obj.
                    File file = (File) msg.obj;
                    if (downloadActive) {
                        loadingDialog.dismiss();
                        // installApk runs before the thread is interrupted and cleared.
                        installApk(file);
                        downloadThread.interrupt();
                        downloadThread = null;
                        downloadActive = false;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onDestroy() {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
        downloadActive = false;
        // Passing null drops every pending message for this handler, so a download finishing
        // around destroy cannot start an install afterwards.
        downloadHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void installApk(File file) {
        // A missing file ends quietly; one whose signers differ from this app's is deleted instead
        // of installed.
        if (!file.exists()) {
            return;
        }
        if (!hasOwnSignature(file)) {
            file.delete();
            return;
        }
        // The installer reads the private file through the app's FileProvider (paths in
        // res/xml/provider_paths.xml), with read access granted for this intent only.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Returns true only when both packages report at least one signature and the two sets of
     * signatures are equal. Order is ignored, so own {A, B} and archive {B, A} match while own {A}
     * and archive {A, B} do not; any failure to read either side returns false.
     */
    private boolean hasOwnSignature(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(own.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
            return false;
        }
    }
}
