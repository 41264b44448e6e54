/*
 * Shows a localized credits page in a web view that scrolls itself, and wires buttons that leave,
 * open external pages or share a message. onCreate builds the view and reports the open event to
 * the achievement manager. onResume resets the scroll and starts a repeating task on a fresh
 * Handler after two seconds, and onPause cancels it. The task reposts itself every 50 ms, so only
 * removeCallbacks stops it, and onResume must run before the task or onPause uses handlerScroll_.
 */
package com.selneto.amathing.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selneto.amathing.R;
import com.selneto.amathing.achieve.AchievementManager;

public class CreditsView extends Activity
{

    protected WebView webView_;
    protected Handler handlerScroll_;
    /**
     * Each run clamps a negative scroll to the top, moves down 2 pixels while the scroll position
     * is below the content height, and posts itself again, so it keeps running after reaching the
     * end.
     */
    private Runnable autoScrollTask_ = new Runnable()
    {
        public void run()
        {
            if (webView_.getScrollY() < 0)
            {
                webView_.scrollTo(0, 0);
            }
            if (webView_.getScrollY() < webView_.getContentHeight())
            {
                webView_.scrollBy(0, 2);
            }
            handlerScroll_.postDelayed(this, 50L);
        }
    };

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.base_panel_credits);

        webView_ = (WebView) findViewById(R.id.credits_webview);
        webView_.setWebViewClient(new MyWebViewClient());

        // Asset suffix comes from the device language: en gives US, es gives ES, fr gives FR, and
        // any other language keeps the US default; for example a German locale loads
        // creditosUS.html.
        String ext = "US";
        String language = getResources().getConfiguration().locale.getLanguage();
        if (language.startsWith("en"))
        {
            ext = "US";
        }
        else if (language.startsWith("es"))
        {
            ext = "ES";
        }
        else if (language.startsWith("fr"))
        {
            ext = "FR";
        }

        // If loadUrl throws, the US page is loaded instead.
        try
        {
            webView_.loadUrl("file:///android_asset/creditos" + ext + ".html");
        }
        catch (Exception e)
        {
            webView_.loadUrl("file:///android_asset/creditosUS.html");
        }
        // A transparent background lets the panel layout show behind the HTML.
        webView_.setBackgroundColor(Color.TRANSPARENT);
        webView_.setPadding(20, 20, 0, 20);
        AchievementManager.getInstance().onEvent(AchievementManager.AchievementEvent.ACH_EVENT_OPEN_CREDITS);

        Button backButton = (Button) findViewById(R.id.credits_menu_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                CreditsView.this.finish();
            }
        });
        Button btnFacebook = (Button) findViewById(R.id.credits_facebook);
        btnFacebook.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/pages/example-studio/100000000000000"));
                CreditsView.this.startActivity(intent);
            }
        });
        Button btnTwitter = (Button) findViewById(R.id.credits_twitter);
        btnTwitter.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://twitter.com/examplestudio"));
                CreditsView.this.startActivity(intent);
            }
        });
        Button btnYouTube = (Button) findViewById(R.id.credits_youtube);
        btnYouTube.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/view_play_list?p=0000000000000000"));
                CreditsView.this.startActivity(intent);
            }
        });
        Button btnEmail = (Button) findViewById(R.id.credits_email);
        btnEmail.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Shares a plain-text message built from string resources; the chooser lets the
                // user pick the sending app instead of using a default one.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", CreditsView.this.getString(R.string.others_amathing));
                intent.putExtra("android.intent.extra.TEXT", CreditsView.this.getString(R.string.others_hello) + "\n" + "\n"
                        + CreditsView.this.getString(R.string.others_i_really_love_amathing) + "\n"
                        + CreditsView.this.getString(R.string.others_check_it_at_http) + "\n" + "\n"
                        + CreditsView.this.getString(R.string.others_you_can_install_it_in_your_device) + "\n"
                        + CreditsView.this.getString(R.string.others_http));
                CreditsView.this.startActivity(Intent.createChooser(intent, null));
            }
        });
        Button btnWeb = (Button) findViewById(R.id.credits_web);
        btnWeb.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.studio.example/game"));
                CreditsView.this.startActivity(intent);
            }
        });
    }

    public void onPause()
    {
        super.onPause();
        // Removing the callback stops the self-reposting loop; the handler is dropped, and
        // onResume creates a new one.
        handlerScroll_.removeCallbacks(autoScrollTask_);
        handlerScroll_ = null;
    }

    public void onResume()
    {
        super.onResume();
        // Scrolling restarts from the top each time the activity comes back, with a 2-second pause
        // before it moves.
        webView_.scrollTo(0, 0);
        handlerScroll_ = new Handler();
        handlerScroll_.postDelayed(autoScrollTask_, 2000L);
    }

    final class MyWebViewClient extends WebViewClient
    {

        /**
         * Loads every clicked link inside this web view and returns true, so the system does not
         * hand the link to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }
    }
}
