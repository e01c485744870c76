/*
 * Shows a web page chosen by the "ACTION" extra of the starting intent, inside a WebView with
 * JavaScript and DOM storage on and caching and zoom off. PageWebViewClient hides the WebView
 * behind a progress bar from the start of each load until its content is ready to draw, keeps
 * every link navigation inside the same WebView, and cancels loads that fail certificate checks,
 * showing a dialog that names the reason. The back key walks back through the WebView history
 * before falling through to the default behaviour.
 */
package galtetia.smartPowermanagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.app.AlertDialog;

public class WebviewActivity extends Activity {
    private WebView webView;
    private WebSettings webSettings;
    private ProgressBar progressBar;
    private TextView titleText;

    /**
     * Uses the outer activity's progressBar and webView, so it must be attached only after
     * onCreate has bound them.
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // Reverses onPageStarted once the new page's content is ready to be drawn, so the
            // progress bar covers the whole load.
            super.onPageCommitVisible(view, url);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView viewTemp, final SslErrorHandler handler, SslError error) {
            // A page whose certificate failed validation is not loaded; the dialog tells the user
            // why.
            handler.cancel();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebviewActivity.this);
            String message = "SSL Certificate error.";
            // Only the four listed error kinds get a specific reason; any other keeps the generic
            // message, and every message ends with the note that the page was not loaded.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED: {
                    message = "The certificate authority is not trusted.";
                    break;
                }
                case SslError.SSL_EXPIRED: {
                    message = "The certificate has expired.";
                    break;
                }
                case SslError.SSL_IDMISMATCH: {
                    message = "The certificate Hostname mismatch.";
                    break;
                }
                case SslError.SSL_NOTYETVALID: {
                    message = "The certificate is not yet valid.";
                    break;
                }
            }
            message += " The page was not loaded.";
            alertDialog.setTitle("SSL Certificate Error");
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton("OK", null);
            final Dialog dialog = alertDialog.create();
            // The dialog is built in every case but shown only while the activity is not
            // finishing, since showing it on a finishing activity can fail.
            if (!isFinishing()) {
                dialog.show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }


    public void onBtnBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_webview);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progress1);
        titleText = (TextView) findViewById(R.id.textView13);
        // 웹뷰 설정

        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new WebChromeClient()); // 웹페이지에서 alert()가 실행되려면 설정해야함
        webSettings = webView.getSettings();            //세부 세팅 등록
        webSettings.setJavaScriptEnabled(true);      //웹페이지 자바스클비트 허용 여부
        webSettings.setSupportMultipleWindows(false); // 여러개의 윈도우 허용 여부
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);   //자바스크립트 새창 띄우기(멀티뷰) 허용 여부
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);          //캐시 사용 여부
        webSettings.setDomStorageEnabled(true);                 //로컬저장소 허용 여부
        webSettings.setLoadWithOverviewMode(true);    //화면 사이즈 맞추기 허용 여부
        webSettings.setUseWideViewPort(true);                   //viewport 메타태그 허용 여부
        webSettings.setSupportZoom(false);               //화면 줌 허용 여부
        webSettings.setBuiltInZoomControls(false); //화면 확대 축소 허용 여부

        String postUrl = "";
        Intent intent = getIntent();

        if (intent != null) {
            // PRIVACY sets both the title and its page; HELP sets only the page and leaves the
            // title as the layout defines it; any other action leaves postUrl as it was
            // initialized.
            String action = intent.getStringExtra("ACTION");
            switch (action) {
                case "PRIVACY": {
                    titleText.setText("Privacy Policy");
                    postUrl = "https://blog.example/169";
                    break;
                }
                case "HELP": {
                    postUrl = "https://blog.example/187";
                    break;
                }
            }
        }

        webView.loadUrl(postUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back goes to the previous page and the key is consumed;
        // on the first page the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
