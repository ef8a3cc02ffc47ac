package net.melreto.android;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.view.GestureDetectorCompat;

public class CustomWebView extends WebView {
    public boolean reconfiguring = false;
    public boolean isOnline;
    public boolean isLoggedIn = false;

    //Detecção de "deslize" para baixo:
    public GestureDetectorCompat mDetector;
    public boolean actionBarIsVisible;

    // The activity of its parent. So we can call parent's functions from this class, for example
    // the action bar handler function.
    MainActivity parentActivity;

    public CustomWebView(Context context) {
        super(context);
        settings();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        settings();
    }

    private void settings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getSettings().setSafeBrowsingEnabled(false);
        }

        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        setWebViewClient(new CustomWebViewClient());
        getSettings().setLoadsImagesAutomatically(true);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        // Console messages from JS are left to the default handling
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                return super.onConsoleMessage(cmsg);
            }
        });

        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.setmDetector(this.getContext());
        this.actionBarIsVisible = false;
    }

    public void setParentActivity(MainActivity parent) {
        this.parentActivity = parent;
    }

    public void setmDetector (Context c) {
        this.mDetector = new GestureDetectorCompat(c, new MyGestureDetector());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (reconfiguring || e1 == null) return true;

            //Detectar da posição X e Y do primeiro ponto de toque (se for no topo)
            //Detectar a posição X e Y do fim do deslizamento (se for em baixo)
            // Se forem dentro dum x wide e for no topo, esconde-se a ActionBar
            float yInitial = e1.getY();
            float xInitial = e1.getX();
            float xFinal = e2.getX();
            float yFinal = e2.getY();

            // Value 400 is a magic quantity here. This is the y position of the gesture.
            // If y of gesture is up to this value, the action bar will auto hide.
            if (yInitial < 400 && velocityY < -200 && actionBarIsVisible) {
                // Fling detected
                parentActivity.handleActionBar();
            }
           // Value 300 is a magic quantity here. This is the y position of the gesture.
            // If y of gesture is up to this value, the action bar will auto show up.
           // If xFinal and xInitial differs too much, this is not considered as an action bar call.
            else if (yInitial < 300 && velocityY > 200 && !actionBarIsVisible && Math.abs(xInitial - xFinal) < 300) {
                // Fling detected downwards
                parentActivity.handleActionBar();
            }

            return true;
        }

    }
}
