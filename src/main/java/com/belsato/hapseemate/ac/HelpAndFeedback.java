/*
 * Shows the help and feedback page in a WebView and lets the page upload files chosen on the
 * device. initComponent configures the WebView and its two clients, then initHtmlCode sets the
 * address and loadHtmlCode loads it, in that order. File requests from the page, old-style or new,
 * all end in openFileInput. openFileInput keeps the page's callback in a field and launches a
 * picker, and onActivityResult later answers that callback with the chosen URIs or null.
 */
package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.old.CustomWebView;
import com.belsato.hapseemate.ui.other.TitleView;
import com.gyf.immersionbar.ImmersionBar;

public class HelpAndFeedback extends AppCompatActivity {
    private CustomWebView acWebContent;

    private String strHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_web);

        initComponent();
        initHtmlCode();
        loadHtmlCode();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and leaves the screen only when there is
        // none.
        if (acWebContent.canGoBack()) {
            acWebContent.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void initComponent() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        TitleView acWebTitle = findViewById(R.id.acWebTitle);
        acWebContent = findViewById(R.id.acWebContent);

        acWebTitle.onData(R.string.fm_me_help, true, true);
        acWebTitle.onBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's back button follows the same rule as system back.
                if(acWebContent.canGoBack()){
                    acWebContent.goBack();
                }else{
                    finish();
                }
            }
        });
        acWebTitle.onClose(this);

        // JavaScript is on, caching is off so each visit fetches the page again, and mixed content
        // is allowed so a secure page can load plain-http resources.
        acWebContent.getSettings().setJavaScriptEnabled(true);
        acWebContent.getSettings().setSupportZoom(false);
        acWebContent.getSettings().setBuiltInZoomControls(true);
        acWebContent.getSettings().setUseWideViewPort(true);
        acWebContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        acWebContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        acWebContent.getSettings().setLoadWithOverviewMode(true);
        //文件.小文件上传
        acWebContent.getSettings().setAllowFileAccess(true);
        acWebContent.getSettings().setDefaultTextEncodingName("utf-8");
        acWebContent.getSettings().setGeolocationEnabled(true);
        acWebContent.setInitialScale(100);
        acWebContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // The view client keeps link taps inside this WebView; the chrome client handles the
        // page's file upload requests.
        acWebContent.setWebViewClient(new WebViewClientDemo());
        acWebContent.setWebChromeClient(new OpenFileChromeClient());
    }

    /**
     * The three openFileChooser overloads are the older single-file hooks; they funnel into the
     * three-argument one, which drops acceptType and capture. onShowFileChooser is the current
     * hook and passes the array callback instead.
     */
    private class OpenFileChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            openFileChooser(uploadFile, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String
                acceptType) {
            openFileChooser(uploadFile, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String
                acceptType, String capture) {
            openFileInput(uploadFile, null, false);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
                filePathCallback, FileChooserParams fileChooserParams) {
            // For example, a page input allowing several files gives MODE_OPEN_MULTIPLE, so the
            // picker is asked to allow multiple selection.
            boolean multiple = (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);

            openFileInput(null, filePathCallback, multiple);
            // Returning true tells the WebView that the callback will be answered later, in
            // onActivityResult.
            return true;
        }
    }

    /**
     * Request code matched in onActivityResult; it fits in 16 bits, as activity request codes
     * must.
     */
    protected static final int REQUEST_CODE_FILE_PICKER = 51426;

    /**
     * Only one of these two is set per request: the first by the old hooks, which take a single
     * Uri, and the second by onShowFileChooser, which takes an array.
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst;
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;
    /**
     * Picker MIME type; every request is limited to images, whatever the page asks for.
     */
    protected String mUploadableFileTypes = "image/*";

    protected void openFileInput(ValueCallback<Uri> fileUploadCallbackFirst,
                                 ValueCallback<Uri[]> fileUploadCallbackSecond, boolean allowMultiple) {
        // Any request still pending is answered with null before it is replaced, so the WebView is
        // never left waiting on a callback that will not be called.
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
        }
        mFileUploadCallbackFirst = fileUploadCallbackFirst;

        if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
        }
        mFileUploadCallbackSecond = fileUploadCallbackSecond;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (allowMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        intent.setType(mUploadableFileTypes);

        // Opens the system chooser; its result returns to onActivityResult with
        // REQUEST_CODE_FILE_PICKER.
        startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE_FILE_PICKER);
    }

    private void initHtmlCode() {
        strHtml =  "http://support.camapp.example";
    }

    private void loadHtmlCode() {
        acWebContent.loadUrl(strHtml);
    }

    /**
     * Loads every link in this same view and returns true; a null view or url is swallowed without
     * loading anything.
     */
    private static class WebViewClientDemo extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (view == null || url == null) {
                return true;
            }

            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_CODE_FILE_PICKER) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    if (mFileUploadCallbackFirst != null) {
                        // Old-style callbacks receive the single data Uri.
                        mFileUploadCallbackFirst.onReceiveValue(intent.getData());
                        mFileUploadCallbackFirst = null;
                    } else if (mFileUploadCallbackSecond != null) {
                        Uri[] dataUris = null;

                        try {
                            // A single pick returns its URI as the data string; a multi-pick
                            // returns none and lists the files in clip data, e.g. three files fill
                            // a three-element array in order. An exception is ignored, and
                            // whatever was built, or null, is delivered.
                            String dataString = intent.getDataString();

                            if (dataString != null) {
                                dataUris = new Uri[] { Uri.parse(dataString) };
                            } else {
                                if (intent.getClipData() != null) {
                                    final int numSelectedFiles = intent.getClipData().getItemCount();

                                    dataUris = new Uri[numSelectedFiles];

                                    for (int i = 0; i < numSelectedFiles; i++) {
                                        dataUris[i] = intent.getClipData().getItemAt(i).getUri();
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        // A null array tells the WebView that nothing was chosen.
                        mFileUploadCallbackSecond.onReceiveValue(dataUris);
                        mFileUploadCallbackSecond = null;
                    }
                }
            } else {
                // A cancelled or failed pick answers the pending callback with null, so the page's
                // file input can be used again.
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                    mFileUploadCallbackFirst = null;
                } else if (mFileUploadCallbackSecond != null) {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                    mFileUploadCallbackSecond = null;
                }
            }
        }
    }
}
