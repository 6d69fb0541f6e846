package com.jalnono.android.Activities.Common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnono.android.Entities.Enums.Common.App_HTMLContentType;
import com.jalnono.android.R;

/**
 * Shows one HTML page chosen by the App_HTMLContentType extra. FAQ and third-party licenses come
 * from bundled assets; the other types load from remote URLs.
 */
public class GenericHTMLActivity extends JalnonoRootActivity {

    //region **** GLOBAL PUBLIC VARIABLES ****
    public TextView GenericHtml_Title;
    //endregion

    //region **** GLOBAL PRIVATE VARIABLES ****
    private final String TAG="Act_GenericHTML";

    WebView webview;
    ImageButton imgbtn_back;

    App_HTMLContentType contentType;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_htmlviewer);
        Bundle extra=getIntent().getExtras();
        if(extra!=null)
        {
            // The extra key is read from a string resource, so the caller must put the enum under
            // that same key. A value of another type fails this cast.
            contentType=(App_HTMLContentType)extra.get(getResources().getString(R.string.code_HTMLContentType));
            if(contentType!=null)
            {
                SetControls();
            }
            else
            {
                // With no usable content type the screen closes at once and SetControls is
                // skipped, so webview stays null.
                onBackPressed();
            }
        }
        else
        {
            onBackPressed();
        }
    }

    //region **** UI EVENT HANDLER ****
    //Declare OnClick on Back button
    View.OnClickListener BackPressed_list=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    //endregion

    //region **** UI CONTROL METHODS ****
    public void SetControls()
    {
        this.GenericHtml_Title= this.findViewById(R.id.GenericHtml_Title);
        this.imgbtn_back= this.findViewById(R.id.imgbtn_back);
        this.imgbtn_back.setOnClickListener(this.BackPressed_list);

        webview= findViewById(R.id.Privacy_webview);
        WebSettings webSettings=webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // contentType is non-null here because onCreate checks it first. A type without a case
        // keeps the layout's default title.
        switch (contentType)
        {
            case FAQ:
                this.GenericHtml_Title.setText(getString(R.string.text_FAQ));
                break;
            case ThirdPartLicense:
                this.GenericHtml_Title.setText(getString(R.string.text_TPL));
                break;
            case PrivacyPolicy:
                this.GenericHtml_Title.setText(getString(R.string.text_PRIVACYPOLICY));
                break;
            case Terms:
                this.GenericHtml_Title.setText(getString(R.string.text_TERMS));
                break;
            case WhatsNew:
                this.GenericHtml_Title.setText(getString(R.string.text_Whatsnew_caps));
                break;
            case BatteryOptimizationHelp:
                GenericHtml_Title.setText(getString(R.string.btn_BatteryOptimization_Help));
                break;
        }
    }
    //endregion

    //region **** EVENT METHODS ****
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the page reloads each time the screen returns to the front.
        Refresh();
    }

    //endregion

    //region **** PRIVATE METHODS ****
    public void Refresh()
    {
        // contentType is only non-null after SetControls ran, which also means webview has been
        // set.
        if(contentType!=null)
        {
            String url="";
            //Offline pages are loaded from the app assets
            boolean offline=false;
            switch (contentType)
            {
                case FAQ:
                    url="faq.html";
                    offline=true;
                    break;
                case ThirdPartLicense:
                    url="thirdpartylicense.html";
                    offline=true;
                    break;
                case PrivacyPolicy:
                    url="https://www.vendor.example/nm_privacypolicy.html";
                    break;
                case Terms:
                    url="https://www.vendor.example/nm_terms.html";
                    break;
                case WhatsNew:
                    url="https://www.vendor.example/nm_whatsnew.html";
                    break;
                case BatteryOptimizationHelp:
                    url="https://www.vendor.example/nm_batteryhelp.html";
                    break;
                default:
                    offline=true;
                    break;
            }
            if(offline)
            {
                String baseurl="file:///android_asset/"+url;
                this.webview.loadUrl(baseurl);
            }
            else
            {
                this.webview.loadUrl(url);
            }
        }
    }

    //endregion


    //OnBackPressed remove current activity
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
