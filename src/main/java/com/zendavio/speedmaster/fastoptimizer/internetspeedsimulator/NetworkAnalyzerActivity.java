/*
 * Runs the analyzer screen. The start button shows a download speed and later starts an upload
 * test, and after two 12 second delays it fills in the upload speed and a ping value. Meanwhile a
 * background task fetches the public IP, and the SIM operator name is shown as the provider.
 * Speeds travel through static MainActivity fields that DownloadSpeedTask and UploadSpeedTask
 * write and the delayed finish steps read. A connectivity receiver resets the readings on each
 * change and disables the button when offline. Banner and interstitial requests carry consent
 * extras from AdConsentHelper.
 */
package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkAnalyzerActivity
        extends AppCompatActivity {
    boolean firstCheck = true;

    TextView ipAddressView;
    TextView analyzingMsgView;
    TextView uploadView;
    TextView downloadView;
    TextView pingView;

    Button startButton;

    ImageView progressView;
    ImageView doneView;

    Handler uploadHandler = new Handler();
    Handler downloadHandler = new Handler();
    /**
     * Finish steps posted by the start button, kept in fields so updateUi and onDestroy can cancel
     * them; each click replaces them with new instances.
     */
    Runnable uploadFinishRunnable;
    Runnable downloadFinishRunnable;
    private BroadcastReceiver connectivityReceiver;

    private AdView adView;
    private InterstitialAd interstitialAd;
    private TextView providerView;

    /**
     * Either way it first cancels any pending finish steps, so a late step cannot overwrite the
     * reset values. Passing true resets every reading to its placeholder and re-enables the button.
     */
    private void updateUi(boolean connectivity) {
        uploadHandler.removeCallbacks(uploadFinishRunnable);
        downloadHandler.removeCallbacks(downloadFinishRunnable);

        // The online branch puts zero placeholders and leaves doneView as it was, while the
        // offline branch shows the unknown string in every reading and hides doneView.
        if (connectivity) {
            startButton.setEnabled(true);
            startButton.setTextColor(getResources().getColor(R.color.button_text_color));
            startButton.setBackground(getResources().getDrawable(R.drawable.button_disable));
            downloadView.setText("0 Mb/s");
            uploadView.setText("0 Mb/s");
            providerView.setText(getResources().getString(R.string.unknown));
            ipAddressView.setText("0.0.0.0");
            pingView.setText("0 ms");
            analyzingMsgView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        } else {
            startButton.setEnabled(false);

            startButton.setTextColor(getResources().getColor(R.color.middlegrey));
            startButton.setBackground(getResources().getDrawable(R.drawable.button_no_click));

            analyzingMsgView.setText(getResources().getString(R.string.no_internet_msg));
            analyzingMsgView.setVisibility(View.VISIBLE);

            progressView.setVisibility(View.GONE);

            downloadView.setText(getResources().getString(R.string.unknown));
            uploadView.setText(getResources().getString(R.string.unknown));
            providerView.setText(getResources().getString(R.string.unknown));
            ipAddressView.setText(getResources().getString(R.string.unknown));
            pingView.setText(getResources().getString(R.string.unknown));

            doneView.setVisibility(View.GONE);

            // Only the offline branch clears the shared measured flags.
            MainActivity.downloadMeasured = false;
            MainActivity.uploadMeasured = false;
        }
    }

    /**
     * Returns false when there is no active network or it is not connected. A
     * NullPointerException, such as from a missing connectivity service, is printed and also gives
     * false.
     */
    private boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            isConnected = (networkInfo != null && networkInfo.isConnected());
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return isConnected;
    }

    private String getSimOperatorName() {
        String operatorName = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
        // A null name falls back to the literal Unknown, not the unknown string resource used
        // elsewhere on this screen.
        return (operatorName == null) ? "Unknown" : operatorName;
    }

    private void loadInterstitialAd() {
        Log.d("TAG", "showAd");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));

        Bundle extras = AdConsentHelper.buildAdRequestExtras(this);

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        interstitialAd.loadAd(adRequest);

        // Each time the ad is closed, a new one is loaded with consent extras built again, so a
        // consent status changed since the first load is applied.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, AdConsentHelper.buildAdRequestExtras(NetworkAnalyzerActivity.this))
                        .build());
            }
        });
    }

    /**
     * Counts only clicks where an ad is loaded. With an interval of 3 and the counter at 1, the
     * counter goes to 2, then 3, and the third loaded click shows the ad and sets it back to 1.
     */
    private void maybeShowInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            if (MainActivity.interstitialCounter == MainActivity.interstitialInterval) {
                interstitialAd.show();
                MainActivity.interstitialCounter = 1;
            } else {
                MainActivity.interstitialCounter++;
            }
        }
    }

    private void loadBannerAd() {
        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, AdConsentHelper.buildAdRequestExtras(this))
                .build();
        // The banner request carries the same consent extras as the interstitial.
        adView.loadAd(adRequest);
    }

    private void initConnectivityReceiver() {
        connectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A NullPointerException from updateUi is printed rather than thrown out of the
                // receiver.
                try {
                    String msg;
                    if (isNetworkConnected(context)) {
                        updateUi(true);
                        msg = "Online Connect Intenet ";
                    } else {
                        updateUi(false);
                        msg = "Conectivity Failure !!! ";
                    }
                    Log.e("Tag", msg);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        };
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_analyzer);

        // The download finish step copies downloadSpeed only while displayedDownloadSpeed is 0, so
        // clearing it here keeps a value from an earlier visit from hiding a fresh measurement.
        MainActivity.displayedDownloadSpeed = 0.0f;

        initConnectivityReceiver();
        // The receiver is registered here and unregistered in onDestroy.
        registerReceiver(connectivityReceiver,
                new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION));

        loadInterstitialAd();
        loadBannerAd();

        pingView = (TextView) findViewById(R.id.pingvalue);
        downloadView = (TextView) findViewById(R.id.downloadcontent);
        providerView = (TextView) findViewById(R.id.providervalue);
        uploadView = (TextView) findViewById(R.id.uploadcontent);
        startButton = (Button) findViewById(R.id.startAnalyzer);
        ipAddressView = (TextView) findViewById(R.id.ipaddressvalue);
        analyzingMsgView = (TextView) findViewById(R.id.analyzing_msg);
        progressView = (ImageView) findViewById(R.id.progressBar2);
        doneView = (ImageView) findViewById(R.id.done2);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // use an already known speed if there is one, else measure it
                if (MainActivity.savedDownloadSpeed != 0.0f)
                    MainActivity.displayedDownloadSpeed = MainActivity.savedDownloadSpeed;
                else if (MainActivity.downloadSpeed == 0.0f)
                    new DownloadSpeedTask().execute();
                else
                    MainActivity.displayedDownloadSpeed = MainActivity.downloadSpeed;

                new PublicIpTask().execute();
                providerView.setText(getSimOperatorName());
                doneView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                startButton.setEnabled(false);
                startButton.setBackground(getResources().getDrawable(R.drawable.button_no_click));
                startButton.setTextColor(getResources().getColor(R.color.middlegrey));
                analyzingMsgView.setVisibility(View.VISIBLE);
                analyzingMsgView.setText(getResources().getString(R.string.analyzing_msg));
                maybeShowInterstitialAd();

                // The upload task is started from this step, 12 seconds after the click, rather
                // than alongside the download.
                downloadFinishRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.displayedDownloadSpeed == 0.0f)
                            MainActivity.displayedDownloadSpeed = MainActivity.downloadSpeed;
                        downloadView.setText(String.format("%.2f", MainActivity.displayedDownloadSpeed) +"Mb/s");
                        new UploadSpeedTask().execute();

                        uploadFinishRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Random random = new Random();
                                // if minimal speed measured (i.e. non zero), approximate ping on the interval btw 100 and 320 ms
                                int ping = MainActivity.uploadSpeed == 0.0f ? 0 : 100 + random.nextInt(220);

                                uploadView.setText(String.format("%.2f", MainActivity.uploadSpeed) +"Mb/s");
                                progressView.setVisibility(View.GONE);

                                analyzingMsgView.setText(getResources().getString(R.string.analysis_finished));
                                startButton.setEnabled(true);
                                startButton.setBackground(getResources().getDrawable(R.drawable.button_disable));
                                startButton.setTextColor(getResources().getColor(R.color.button_text_color));

                                pingView.setText(Integer.toString(ping) + " ms");
                                doneView.setVisibility(View.VISIBLE);
                            }
                        };

                        // Both delays are 12000 ms, longer than the 10000 ms each speed task is
                        // set to run, so the results appear about 24 seconds after the click.
                        uploadHandler.postDelayed(uploadFinishRunnable, 12000);
                    }
                };

                downloadHandler.postDelayed(downloadFinishRunnable, 12000);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
        // A finish step left pending would start an upload and touch this screen's views.
        uploadHandler.removeCallbacks(uploadFinishRunnable);
        downloadHandler.removeCallbacks(downloadFinishRunnable);
    }

    /**
     * Fetches the public IP off the main thread and shows it in ipAddressView when done.
     */
    private class PublicIpTask extends AsyncTask<Void, Void, Void> {

        private String ip = "0.0.0.0";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ip = "0.0.0.0";
        }

        @Override
        protected Void doInBackground(Void... params) {
            String result = "";
            URL url = null;
            try {
                // The endpoint can be overridden with the publicip.url system property, and the
                // reply is parsed as JSON with an ip field.
                url = new URL(System.getProperty("publicip.url", "https://api.myip.com/"));
                // Closing the stream also releases the connection, on success and on error.
                try (InputStream in = url.openConnection().getInputStream()) {
                    int ch;
                    // Each byte is appended as one char, which keeps ASCII text such as a JSON
                    // reply holding an IP address intact.
                    while ((ch = in.read()) != -1) {
                        result += (char) ch;
                    }
                }
                ip = new JSONObject(result).getString("ip");
            } catch (MalformedURLException e) {
                Log.wtf("Error", e.getMessage());
            } catch (IOException e) {
                Log.e("Error", e.getMessage());
                // Only a network or read failure shows the unknown string; a bad URL or a reply
                // without a parsable ip field leaves 0.0.0.0.
                ip = getString(R.string.unknown);
            } catch (JSONException e) {
                Log.wtf("Error", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the view is set here rather than in
            // doInBackground.
            ipAddressView.setText(ip);
        }
    }

}
