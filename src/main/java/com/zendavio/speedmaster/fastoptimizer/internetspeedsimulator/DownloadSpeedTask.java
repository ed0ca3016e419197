/*
 * Measures download speed with SpeedTestSocket from a background AsyncTask and hands the result
 * back only through static MainActivity fields, not through the task's return value. The listener
 * logs progress. On completion it stores the rate in Mb/s in downloadSpeed and sets
 * downloadMeasured when that rate is non-zero, while an error clears the flag.
 * NetworkAnalyzerActivity starts this task and reads downloadSpeed in a step it posts 12 seconds
 * later.
 */
package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import android.os.AsyncTask;
import android.util.Log;

public class DownloadSpeedTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        return runDownloadTest(voids);
    }

    protected String runDownloadTest(Void... args) {
        SpeedTestSocket speedTester = new SpeedTestSocket();
        speedTester.addSpeedTestListener(new ISpeedTestListener() {

            @Override
            public void onError(SpeedTestError speedTestError, String errorMessage) {
                // An error leaves downloadSpeed at whatever it held before; only the flag changes.
                MainActivity.downloadMeasured = false;
            }

            @Override
            public void onProgress(float percent, SpeedTestReport speedInfo) {
                Log.v("speedtest", "[PROGRESS] progress : " + percent + "%");
                Log.v("speedtest", "[PROGRESS] rate in octet/s : " + speedInfo.getTransferRateOctet());
                Log.v("speedtest", "[PROGRESS] rate in bit/s   : " + speedInfo.getTransferRateBit());
            }

            @Override
            public void onCompletion(final SpeedTestReport report) {
                Log.v("speedtest", "[COMPLETED] rate in octet/s : " + report.getTransferRateOctet());
                Log.v("speedtest", "[COMPLETED] rate in bit/s   : " + report.getTransferRateBit());

                // Two divisions by 1024 convert the value logged as bit/s. For example, 8388608
                // becomes 8192, then 8.0.
                // The shared field is stored once, in Mb/s, so the main thread never reads the
                // Kb/s value.
                float speed = report.getTransferRateBit().floatValue()/1024;  // b/s to Kb/s
                if(speed != 0.0f)
                    speed /= 1024;                     // then Kb/s to Mb/s
                MainActivity.downloadSpeed = speed;
                MainActivity.downloadMeasured = MainActivity.downloadSpeed != 0.0f;
            }
        });
        // The URL can be overridden with the speedtest.url system property, and the second
        // argument caps the download at 10000 ms.
        speedTester.startFixedDownload(System.getProperty("speedtest.url", "http://1.testdebit.info/100M.iso"), 10000);
        return null;
    }
}
