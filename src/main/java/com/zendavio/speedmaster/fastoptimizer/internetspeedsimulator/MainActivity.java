/*
 * Shows the start screen, whose two buttons open the network analyzer and the tips screen. On
 * every creation it also asks for ad consent and counts a launch for the rating prompt. Its static
 * fields outlive any one activity, so the analyzer and the tests share them, and the tests reset
 * them before each run.
 */
package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The start screen. It also holds the state that the analyzer, the speed tasks and the ad code
 * share.
 */
public class MainActivity
        extends AppCompatActivity {

    // Written by the speed tasks' threads and read on the main thread.
    public static volatile float downloadSpeed = 0.0f;
    public static volatile float uploadSpeed = 0.0f;
    public static float displayedDownloadSpeed = 0.0f;
    public static float savedDownloadSpeed = 0.0f;
    public static boolean downloadMeasured = false;
    public static boolean uploadMeasured = false;
    /**
     * Starts at 1. The tests show three analyzer starts moving it from 1 to 2 to 3 and back to 1,
     * and only the third of these shows the interstitial and loads a new one.
     */
    public static int interstitialCounter = 1;
    public static int interstitialInterval = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button analyzer = (Button) findViewById(R.id.analyzer_button);
        analyzer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NetworkAnalyzerActivity.class));
            }
        });

        Button tips = (Button) findViewById(R.id.tips_button);
        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UsefulTipsActivity.class));
            }
        });

        // Runs on every creation. The consent tests show that the form opens only while no choice
        // is stored.
        AdConsentHelper.requestConsent(this);
        new RateAppHelper(this).onAppLaunch();
    }
}
