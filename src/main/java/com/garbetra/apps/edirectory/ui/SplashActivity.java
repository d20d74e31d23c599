/*
 * Splash screen that either hands off to the setup wizard at once or, after Config.SPLASH_DELAY,
 * opens the map search screen and finishes. The delay is posted on resume and removed on pause, so
 * leaving early launches nothing and coming back restarts the full wait.
 */
package com.garbetra.apps.edirectory.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.garbetra.apps.edirectory.Config;
import com.garbetra.apps.edirectory.ui.activities.MapSearchActivity;
import com.garbetra.apps.edirectory.ui.activities.WizardActivity;
import com.zaltenix.R;

public class SplashActivity extends FragmentActivity {

    private final Handler handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        // Calling finish inside onCreate skips onStart and onResume, so the delayed map launch is
        // never posted in the wizard case.
        if (WizardActivity.shouldShow(this)) {
            Intent intent = new Intent(this, WizardActivity.class);            
            startActivity(intent);
            finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        doInit();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Without this the map would open even after the user had left the splash screen.
        handler.removeCallbacks(startNextActivityRunnable);
    }
    
    protected void doInit() {
        handler.postDelayed(startNextActivityRunnable, Config.SPLASH_DELAY);
    }
    
    private final Runnable startNextActivityRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, MapSearchActivity.class);
            startActivity(intent);
            finish();
        }
    };
}
