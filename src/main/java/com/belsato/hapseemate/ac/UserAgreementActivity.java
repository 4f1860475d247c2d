/*
 * Shows the user terms page for the current language in a WebView and routes the page's
 * file-upload requests to the system content picker. onCreate styles the window and bars, then
 * runs initComponent, which finds the WebView and attaches its clients, before the URL is chosen
 * and loaded. A file request from the page reaches openFileInput, which stores the page's callback
 * in one of two fields. onActivityResult later passes the picked URIs to whichever callback is set
 * and clears it.
 */
package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.belsato.own.box.LanguageBox;
import com.gyf.immersionbar.ImmersionBar;

public class UserAgreementActivity extends AppCompatActivity {

	private CustomWebView acWebContent;

	private String strHtml;

	/**
	 * Request code that onActivityResult checks to tell picker results apart from other results.
	 */
	protected static final int REQUEST_CODE_FILE_PICKER = 51426;
	/**
	 * MIME filter applied to every picker intent, whatever type the page asks for.
	 */
	protected String mUploadableFileTypes = "image/*";
	/**
	 * Single-URI callback from the older openFileChooser path; onShowFileChooser fills the array
	 * callback below instead.
	 */
	protected ValueCallback<Uri> mFileUploadCallbackFirst;
	protected ValueCallback<Uri[]> mFileUploadCallbackSecond;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_web);
		ImmersionBar.with(this)
				.fitsSystemWindows(true)
				//设置状态栏颜色
				.statusBarColorInt(Color.parseColor("#2abda0"))
				//设置导航栏颜色
				.navigationBarColorInt(Color.BLACK)
				//启用自动深色模式
				.autoDarkModeEnable(true)
				.init();

		// main layout
		initComponent();

		// Must run before loadHtmlCode, which loads strHtml.
		initHtmlCode();
		loadHtmlCode();

	}

	/**
	 * 是否是中文
	 */
	private boolean isZh() {
		return LanguageBox.isChina();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * back handler to end activity
	 *
	 */
	private void back() {
		finish();
	}

	private void initComponent() {

		TitleView mTitleView = findViewById(R.id.acWebTitle);
		acWebContent = findViewById(R.id.acWebContent);
		mTitleView.onData(R.string.register_rule);
		mTitleView.onBack(this);
		acWebContent.getSettings().setJavaScriptEnabled(true);
		acWebContent.getSettings().setSupportZoom(false);
		acWebContent.getSettings().setBuiltInZoomControls(true);
		acWebContent.getSettings().setUseWideViewPort(true);
		acWebContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		acWebContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		acWebContent.getSettings().setLoadWithOverviewMode(true);
		acWebContent.getSettings().setAllowFileAccess(false);
		String setDefaultTextEncodingName = "utf-8";
		// A text zoom of 300 shows page text at three times its default size.
		acWebContent.getSettings().setTextZoom(300);
		acWebContent.getSettings().setDefaultTextEncodingName(setDefaultTextEncodingName);
		acWebContent.getSettings().setGeolocationEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			acWebContent.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		acWebContent.setWebViewClient(new WebViewClientDemo());
		acWebContent.setWebChromeClient(new OpenFileChromeClient());
	}

	/**
	 * Any pending callback is first answered with null, so an earlier request does not stay open
	 * once a new one replaces it.
	 */
	protected void openFileInput(final ValueCallback<Uri> fileUploadCallbackFirst,
								 final ValueCallback<Uri[]> fileUploadCallbackSecond, boolean allowMultiple)
	{
		if (mFileUploadCallbackFirst != null) {
			mFileUploadCallbackFirst.onReceiveValue(null);
		}
		mFileUploadCallbackFirst = fileUploadCallbackFirst;

		if (mFileUploadCallbackSecond != null) {
			mFileUploadCallbackSecond.onReceiveValue(null);
		}
		mFileUploadCallbackSecond = fileUploadCallbackSecond;

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		if (allowMultiple)
		{
			// Only set when the page asks for multiple files; the result then arrives as ClipData.
			i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		i.setType(mUploadableFileTypes);
		startActivityForResult(Intent.createChooser(i, "选择文件"), REQUEST_CODE_FILE_PICKER);
	}

	private class OpenFileChromeClient extends WebChromeClient
	{

		/**
		 * Older single-file entry points; each passes only the single-URI callback with no
		 * multiple selection.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg)
		{
			openFileInput(uploadMsg, null, false);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
		{
			openFileInput(uploadMsg, null, false);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
		{
			openFileInput(uploadMsg, null, false);
		}

		//For Android 5.0+
		public boolean onShowFileChooser(
				WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams)
		{
			if (Build.VERSION.SDK_INT >= 21)
			{
				boolean allowMultiple = false;
				// MODE_OPEN_MULTIPLE lets the picker return several files.
				if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE)
				{
					allowMultiple = true;
				}

				openFileInput(null, filePathCallback, allowMultiple);
				// Returning true means this activity takes charge of calling filePathCallback.
				return true;
			}
			else
			{
				return false;
			}
		}

	}

	private class WebViewClientDemo extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null URL gives a null scheme, which fails both checks below and is blocked. For
			// example, a mailto link has scheme "mailto", so true is returned and nothing loads;
			// http and https links load in this same view.
			String scheme = url == null ? null : Uri.parse(url).getScheme();
			if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
				return true;
			}
			// 直接在当前WebView中加载URL
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * choose the user terms page url by language
	 */
	private void initHtmlCode() {
		// LanguageBox.isChina selects the Chinese page; every other language gets the English
		// page.
		if (isZh()) {
			strHtml = "https://policy.example/userterms.html";
		} else {
			strHtml = "https://policy.example/en-userterms.html";
		}
	}

	private void loadHtmlCode() {
		acWebContent.loadUrl(strHtml);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Results for other request codes are left to the superclass.
		if (requestCode == REQUEST_CODE_FILE_PICKER)
		{
			if (resultCode == RESULT_OK)
			{
				if (intent != null)
				{
					// Only one callback is expected to be set, so the single-URI one is checked
					// first.
					if (mFileUploadCallbackFirst != null)
					{
						mFileUploadCallbackFirst.onReceiveValue(intent.getData());
						mFileUploadCallbackFirst = null;
					}
					else if (mFileUploadCallbackSecond != null)
					{
						Uri[] dataUris = null;

						try
						{
							// A single pick arrives as the data string; a multiple pick arrives as
							// ClipData, so three chosen files give an array of three URIs.
							if (intent.getDataString() != null)
							{
								dataUris = new Uri[] { Uri.parse(intent.getDataString()) };
							}
							else
							{
								if (Build.VERSION.SDK_INT >= 16)
								{
									if (intent.getClipData() != null)
									{
										final int numSelectedFiles = intent.getClipData().getItemCount();

										dataUris = new Uri[numSelectedFiles];

										for (int i = 0; i < numSelectedFiles; i++)
										{
											dataUris[i] = intent.getClipData().getItemAt(i).getUri();
										}
									}
								}
							}
						}
						catch (Exception ignored)
						{
						}

						// dataUris stays null if the intent has neither data nor ClipData, or if
						// reading them threw; the page then receives null.
						mFileUploadCallbackSecond.onReceiveValue(dataUris);
						mFileUploadCallbackSecond = null;
					}
				}
			}
			else
			{
				// On cancel, null is delivered so the page learns that no file was picked and the
				// callback is cleared.
				if (mFileUploadCallbackFirst != null)
				{
					mFileUploadCallbackFirst.onReceiveValue(null);
					mFileUploadCallbackFirst = null;
				}
				else if (mFileUploadCallbackSecond != null)
				{
					mFileUploadCallbackSecond.onReceiveValue(null);
					mFileUploadCallbackSecond = null;
				}
			}
		}
	}
}
