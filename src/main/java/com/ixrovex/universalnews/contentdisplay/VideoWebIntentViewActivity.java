package com.ixrovex.universalnews.contentdisplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.cyvarix.next.ct.R;
import com.ixrovex.universalnews.BaseActivity;

import java.util.Locale;

public class VideoWebIntentViewActivity extends BaseActivity
{
    /**
     * MIME type and encoding passed to loadData for the generated YouTube page.
     */
    final String contentType = "text/html";
    final String charset = "UTF-8";

    private String mUrl;
    private WebView mWebView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mCustomView;
    private FrameLayout mFullscreenContainer;
    /**
     * Filled from the "closeOnBack" intent extra, false when the extra is absent.
     */
    private Boolean mCloseOnBack = false;
    /**
     * Created lazily by the chrome client and recycled in onDestroy.
     */
    private Bitmap mDefaultVideoPoster = null;
    private View mVideoProgressView = null;

    @Override
    protected int getLayoutResource() {
        return R.layout.embedded_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        // The UI must be set up before the intent is parsed, because parsing loads content into
        // mWebView.
        initializeUI( savedInstanceState );
        parseIncomingIntentParams( this.getIntent() );
    }

    @Override
    protected void onDestroy( )
    {
        // Releases the lazily decoded poster bitmap, if one was ever requested.
        if( mDefaultVideoPoster != null )
            mDefaultVideoPoster.recycle( );

        // Clears the WebView's cache and history, blanks the page and detaches both clients. The
        // view is then removed from its parent before destroy is called.
        mWebView.clearCache(true);
        mWebView.clearHistory( );
        mWebView.loadUrl("about:blank");
        mWebView.stopLoading();
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);

        ((ViewGroup) mWebView.getParent( )).removeView( mWebView );

        mWebView.removeAllViews();
        mWebView.destroy();

        super.onDestroy( );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if( keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && mCloseOnBack)
        {
        }

        return super.onKeyDown( keyCode, event );
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pauses the WebView's JavaScript timers as well as the view itself, and onResume restarts
        // both.
        mWebView.pauseTimers();
        mWebView.onPause( );
    }

    @Override
    public void onResume()
    {
        super.onResume( );

        Config.collectLifecycleData( );

        mWebView.onResume( );
        mWebView.resumeTimers( );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        // The WebView state is always written to the bundle. The superclass state is added only
        // below Android N.
        mWebView.saveState( outState );

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            super.onSaveInstanceState( outState );
        }
    }

    /**
     * Does nothing when no fullscreen view is showing. Otherwise it removes the holder from the
     * decor view, clears both references and then tells the WebView the custom view is gone.
     */
    private void hideCustomView( )
    {
        if( mCustomView == null )
            return;
        else
        {
            ((FrameLayout) getWindow().getDecorView()).removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;
            mCustomViewCallback.onCustomViewHidden( );
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "InflateParams"})
    @SuppressWarnings("deprecation")
    private void initializeUI( Bundle savedInstanceState )
    {
        mWebView = (WebView) findViewById(R.id.web_view);

        // Restores the WebView's saved history on recreation.
        if( savedInstanceState != null )
        {
            mWebView.restoreState( savedInstanceState );
        }

        mWebView.getSettings( ).setJavaScriptEnabled( true );
        mWebView.getSettings( ).setSupportMultipleWindows( true );

        // From Jelly Bean MR1 onward the setting is disabled, so that the generated YouTube page's
        // autoplay can start playback.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            //Allow media to start without a user gesture
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture( false );
        }

        mWebView.setBackgroundColor( getResources().getColor( android.R.color.black ) );

        // Move events are consumed, so dragging over the page does not scroll it. Taps and other
        // events still reach the WebView.
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event)
            {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        mWebView.setWebViewClient( new MyWebViewClient( ) );

        mWebView.setWebChromeClient( new WebChromeClient( )
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback)
            {
                showCustomView(view, callback);
            }

            @Override
            public Bitmap getDefaultVideoPoster( )
            {
                // Decodes the default poster once and returns the same bitmap afterwards.
                if (mDefaultVideoPoster == null)
                {
                    mDefaultVideoPoster = BitmapFactory.decodeResource( getResources(), R.drawable.default_video_poster);
                }

                return mDefaultVideoPoster;
            }

            @Override
            public View getVideoLoadingProgressView( )
            {
                // Inflates the loading view once, with no parent, and reuses it.
                if (mVideoProgressView == null)
                {
                    LayoutInflater inflater = LayoutInflater.from( VideoWebIntentViewActivity.this );
                    mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
                }

                return mVideoProgressView;
            }

            @Override
            public void onHideCustomView()
            {
                hideCustomView( );
            }

            // Each JavaScript dialog returns true, so the WebView waits on the JsResult. Every
            // path through the dialog resolves it exactly once. The alert cannot be cancelled, so
            // OK is its only way out.
            @Override
            public boolean onJsAlert( WebView view, String url, String message, final JsResult result )
            {
                new AlertDialog.Builder( VideoWebIntentViewActivity.this)
                        .setTitle(R.string.Commons_JavaScriptDialog)
                        .setMessage( message )
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show( );

                return true;
            }

            // OK confirms, while the Cancel button and back-cancel both cancel.
            @Override
            public boolean onJsConfirm( WebView view, String url, String message, final JsResult result )
            {
                new AlertDialog.Builder( VideoWebIntentViewActivity.this)
                        .setTitle(R.string.Commons_JavaScriptDialog)
                        .setMessage( message )
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener( )
                                {
                                    @Override
                                    public void onCancel(DialogInterface dialog )
                                    {
                                        result.cancel( );
                                    }
                                })
                        .create()
                        .show( );

                return true;
            }

            // The input is prefilled with the page's default value. OK returns whatever text the
            // field holds at that moment.
            @Override
            public boolean onJsPrompt( WebView view, String url, String message, String defaultValue, final JsPromptResult result )
            {
                final View promptView = LayoutInflater.from( VideoWebIntentViewActivity.this )
                        .inflate(R.layout.javascript_prompt_dialog, null);

                ( (TextView) promptView.findViewById( R.id.JavaScriptPromptMessage ) ).setText( message );
                ((EditText) promptView.findViewById( R.id.JavaScriptPromptInput ) ).setText( defaultValue );

                new AlertDialog.Builder( VideoWebIntentViewActivity.this)
                        .setTitle(R.string.Commons_JavaScriptDialog)
                        .setView( promptView )
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        String value = ((EditText) promptView.findViewById( R.id.JavaScriptPromptInput )).getText( ).toString( );
                                        result.confirm( value );
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener( )
                                {
                                    @Override
                                    public void onCancel(DialogInterface dialog )
                                    {
                                        result.cancel( );
                                    }
                                })
                        .show( );

                return true;
            }
        });
    }

    public class MyWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished( WebView pWebView, String pUrl )
        {
            super.onPageFinished( pWebView, pUrl );
        }

        @Override
        public boolean shouldOverrideUrlLoading( WebView pWebView, String pUrl )
        {
            pWebView.loadUrl( pUrl );

            return true;
        }
    }

    private enum YouTubeContainer { DIV, IFRAME, EMBED }

    private void parseIncomingIntentParams( Intent pIntent )
    {
        DisplayMetrics iDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(iDisplayMetrics);

        float density = iDisplayMetrics.density;
        // Screen size in dp, truncated. For example, 1080 × 1920 px at density 3.0 gives 360 ×
        // 640.
        int widthDp = (int) (iDisplayMetrics.widthPixels / density );
        int heightDp = (int) (iDisplayMetrics.heightPixels / density );

        if( pIntent != null )
        {
            // Both checks are needed before getExtras is read. The YouTube player is always built
            // in the DIV form.
            if( pIntent.hasExtra("closeOnBack") && pIntent.getExtras().containsKey( "closeOnBack" ) )
            {
                mCloseOnBack = pIntent.getExtras().getBoolean( "closeOnBack" );
            }

            if( pIntent.hasExtra( "destURL" ) && pIntent.getExtras().containsKey("destURL") )
            {
                String iUrl = pIntent.getExtras().getString("destURL" );

                if( iUrl.contains("www.youtube.com") )
                {
                    String encodedHTML = getYouTubeVideoContainer( YouTubeContainer.DIV, iUrl, widthDp, heightDp );
                    mWebView.loadData( encodedHTML, contentType, charset );
                }
                else
                {
                    mUrl = iUrl;
                    // The size is appended as extra parameters. For example, at 360 × 640 dp the
                    // string "&width=360&height=640" is added to the URL.
                    mUrl += "&width=" + widthDp+ "&height=" + heightDp;

                    mWebView.loadUrl( mUrl );
                }

            }
        }
    }

    private String getYouTubeVideoContainer( final YouTubeContainer pYouTubeContainer, String pVideoUrl, int pWidth, int pHeight )
    {
        String rString = pVideoUrl;

        if( pVideoUrl.contains("/") )
        {
            String rId = pVideoUrl.substring( pVideoUrl.lastIndexOf("/") + 1 ).trim();

            switch( pYouTubeContainer )
            {
                case DIV:
                    // The DIV form inserts the player API script. When the API reports ready, it
                    // builds a player in the "ytplayer" div at the given dp size and calls
                    // playVideo once the player is ready.
                    rString = "<div id=\"ytplayer\"></div>" +
                            "<script>" +
                                "var tag = document.createElement('script'); " +
                                "tag.src = \"https://www.youtube.com/player_api\"; " +
                                "var firstScriptTag = document.getElementsByTagName('script')[0]; " +
                                "firstScriptTag.parentNode.insertBefore(tag, firstScriptTag); " +
                                "var player;" +
                                "function onYouTubePlayerAPIReady() {" +
                                    "player = new YT.Player('ytplayer', {" +
                                        "height: '" + pHeight + "', "+
                                        "width: '" + pWidth + "', "+
                                        "videoId: '" + escapeJavaScriptString( rId ) + "', "+
                                        "events: {" +
                                            "'onReady': onPlayerReady" +
                                        "}" +
                                    "});" +
                                "}" +
                                "function onPlayerReady(event) {" +
                                    "event.target.playVideo();" +
                                "}" +
                            "</script>";
                    break;
                case IFRAME:
                    rString = "<iframe " +
                            "id=\"ytplayer\" " +
                            "type=\"text/html\" " +
                            "width=\"640\" " +
                            "height=\"390\"" +
                            "src=\"http://www.youtube.com/embed/1aSbKvm_mKA?autoplay=1\"" +
                            "frameborder=\"0\"/>";
                    break;
                case EMBED:
                    // The EMBED form HTML-encodes the whole URL before placing it in the src
                    // attribute.
                    rString = "<embed src=\"" + TextUtils.htmlEncode( pVideoUrl ) + "\"" +
                            "width=\"" + pWidth + "\" " +
                            "height=\"" + pHeight + "\" " +
                            "allowscriptaccess=\"always\" " +
                            "allowfullscreen=\"true\"";
                    break;
            }

            rString = "<!DOCTYPE html> " +
                "<html> " +
                    "<head> " +
                        "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" /> " +
                        "<meta name=\"viewport\" content=\"width=device-width\" /> " +
                    "</head> " +
                    "<body>" +
                        rString +
                    "</body> " +
                "</html>";
        }

        return rString;
    }

    private static String escapeJavaScriptString( String pValue )
    {
        StringBuilder rBuilder = new StringBuilder( pValue.length() );
        for( int i = 0; i < pValue.length(); i++ )
        {
            char c = pValue.charAt( i );
            if( Character.isLetterOrDigit( c ) || c == '-' || c == '_' )
                rBuilder.append( c );
            else
                rBuilder.append( String.format( Locale.US, "\\u%04x", (int) c ) );
        }
        return rBuilder.toString();
    }

    /**
     * Only one fullscreen view is allowed. A second request is rejected at once by reporting it
     * hidden, and the first one stays up.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback)
    {
        // if a view already exists then immediately terminate the new one
        if( mCustomView != null )
        {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout.LayoutParams rParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The video view fills a black holder, which is laid over the whole window through the
        // decor view. Both references are kept for hideCustomView.
        FrameLayout rDecor = (FrameLayout)getWindow().getDecorView();
        mFullscreenContainer = new FullscreenHolder( VideoWebIntentViewActivity.this );
        mFullscreenContainer.addView( view, rParams );
        rDecor.addView( mFullscreenContainer, rParams );

        mCustomView = view;
        mCustomViewCallback = callback;
    }

    static class FullscreenHolder extends FrameLayout
    {
        public FullscreenHolder(Context ctx)
        {
            super( ctx );

            setBackgroundColor( ctx.getResources( ).getColor( android.R.color.black) );
        }

        /**
         * Consumes every touch so none reach the WebView underneath the fullscreen video.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent evt)
        {
            return true;
        }
    }
}
