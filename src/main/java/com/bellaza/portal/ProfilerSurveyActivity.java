/*
 * Shows a survey page in a WebView and closes with RESULT_SURVEY_DONE once the SurveyWebViewClient
 * reports the end page through onEndSiteReached. The url and title come from the "url" and "title"
 * extras of the starting intent. The WebView starts hidden until showWebView is called, and a
 * title-bar spinner follows page load progress. The options menu offers reload and opening the
 * page in a browser. The back key steps through the WebView history unless the previous entry is a
 * start or end page.
 */
package com.bellaza.portal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.bellaza.portal.webview.SurveyJSInterface;
import com.bellaza.portal.webview.SurveyWebViewClient;
import com.bellaza.portal.webview.WebViewEndSiteReachedListener;

/**
 * Shows a profiler survey in a WebView and finishes once the survey's end page
 * has been reached.
 */
public class ProfilerSurveyActivity extends AppCompatActivity implements WebViewEndSiteReachedListener {
	/**
	 * Passed to setResult when the end page is reached, so the calling activity can tell a
	 * finished survey from a back or up exit.
	 */
	public final static int RESULT_SURVEY_DONE = 1;

	/* used to load url to webview */
	private String mURL = null;
	/**
	 * Set only from the "title" extra; when it is absent the activity keeps its default title.
	 */
	private String mSurveyTitle = null;

	// used to show survey in
	private WebView wvSurvey  = null;
	/**
	 * Kept as a field so onEndSiteReached can remove its listeners before finishing.
	 */
	private SurveyWebViewClient swvc = null;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this runs
		// before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(true);
		setupActionBar();

		// read url and title from the starting intent
		Intent i = getIntent();
		if(i != null) {
			Bundle extras = getIntent().getExtras();
			if(extras != null) {
				mURL = extras.getString("url");
				mSurveyTitle = extras.getString("title");
			}
		}

		// Without a url there is nothing to load, so the user is told and finish is requested.
		if(mURL == null) {
			Toast.makeText(this, "URL missing?!", Toast.LENGTH_SHORT).show();
			finish();
		}

		if(mSurveyTitle != null) {
			setTitle(mSurveyTitle);
		}

		setContentView(R.layout.activity_profiler_survey);

		
		// Webview stuff
		wvSurvey = (WebView) findViewById(R.id.wvSurvey);
		swvc = new SurveyWebViewClient(this);
		
		// Stays hidden until showWebView makes it visible.
		wvSurvey.setVisibility(View.GONE);
		wvSurvey.clearCache(true);
		wvSurvey.getSettings().setAllowFileAccess(true);
		wvSurvey.setWebViewClient(swvc);
		wvSurvey.getSettings().setJavaScriptEnabled(true);
		SurveyJSInterface surveyJSInterface = new SurveyJSInterface(wvSurvey, this);
		// Page scripts reach this object under the global name "AskJS", which needs JavaScript
		// enabled on the line above.
		wvSurvey.addJavascriptInterface(surveyJSInterface, "AskJS");
		wvSurvey.getSettings().setBuiltInZoomControls(true);
		wvSurvey.getSettings().setDisplayZoomControls(false);
		wvSurvey.getSettings().setLoadWithOverviewMode(true);
		wvSurvey.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// Progress runs from 0 to 100: any value below 100 keeps the spinner on, and
				// exactly 100 hides it.
				if(newProgress < 100) {
					setProgressBarIndeterminateVisibility(true);
				}

				if(newProgress == 100) {
					ProfilerSurveyActivity.this.setProgressBarIndeterminateVisibility(false);
				}
			}
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return super.onConsoleMessage(consoleMessage);
			}
		});
		// The listener is registered before loadUrl starts the first load.
		swvc.registerEndSiteListener(this);
		wvSurvey.loadUrl(mURL);
		setProgressBarIndeterminateVisibility(true);
	}
	
	public void showWebView()  {
		wvSurvey.setVisibility(View.VISIBLE);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Only home, reload and open-in-browser are handled and return true; any other id returns
    	// false so the framework can handle it.
    	boolean ret = true;
        switch (item.getItemId()) {
        case android.R.id.home:
        	NavUtils.navigateUpFromSameTask(this);
        	break;
            
        case R.id.menu_reload:
        	wvSurvey.reload();
        	break;
        	
        case R.id.menu_openInBrowser:
        	AlertDialog.Builder ad = new AlertDialog.Builder(ProfilerSurveyActivity.this);
            ad.setCancelable(true);
            ad.setIcon(android.R.drawable.ic_dialog_info);
            ad.setMessage(R.string.dlg_open_survey_in_new_window_txt);
            ad.setTitle(R.string.dlg_open_survey_in_new_window_title);
            
            // Handle the positive button click
            ad.setPositiveButton(R.string.dlg_ok,
               new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Hands the same url the WebView loaded to whatever app handles
                    	// ACTION_VIEW, and this activity stays open.
                    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mURL)));
                    }
                });
            // Handle the negative button click
            ad.setNegativeButton(R.string.dlg_cancel,
               new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                          dialog.cancel();
                    }
                });
            AlertDialog dlg = ad.create();
            dlg.show();
        	break;
        	
        default:
        	ret = false;
            break;
        }
        return ret;
    }

	/**
	 * Set up the action bar.
	 */
	private void setupActionBar() {
		// Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_survey, menu);
		return true;
	}

	
	@Override
	public void onBackPressed() {
		// canGoBack guarantees that index current-1 exists below. For example, with history
		// [start, q1, q2] at index 2 the previous entry is q1, so the WebView goes back. At index
		// 1 the previous entry is the start page, so the activity closes instead.
		if(wvSurvey.canGoBack()) {
			WebBackForwardList bfl = wvSurvey.copyBackForwardList();
			WebHistoryItem whi = bfl.getItemAtIndex(bfl.getCurrentIndex() - 1);
	    	String url = whi.getUrl();
	    	if(SurveyWebViewClient.isStartPage(url) || SurveyWebViewClient.isEndPage(url)) {
			    super.onBackPressed();
	    	} else {
	    		wvSurvey.goBack();
	    	}
		} else {
	    	super.onBackPressed();
		}
	}

	@Override
	public void onEndSiteReached()
	{
		// The result is set before finish so the caller receives RESULT_SURVEY_DONE.
		swvc.clearAllEndSiteListener();
		setResult(ProfilerSurveyActivity.RESULT_SURVEY_DONE);
		finish();
	}

}
