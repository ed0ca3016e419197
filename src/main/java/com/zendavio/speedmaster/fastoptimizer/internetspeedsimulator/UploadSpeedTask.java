package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import android.os.AsyncTask;
import android.util.Log;

public class UploadSpeedTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        return runUploadTest(voids);
    }

    protected String runUploadTest(Void... args) {
        SpeedTestSocket speedTester = new SpeedTestSocket();
        speedTester.addSpeedTestListener(new ISpeedTestListener() {

            // An error keeps the 0 stored at the start, so the finish step shows a failed test as
            // 0.00 Mb/s and 0 ms and not an earlier run's speed. The library may also report an
            // error after a completed upload; that keeps the measured speed.
            @Override
            public void onError(SpeedTestError speedTestError, String errorMessage) {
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

                // Same conversion as for download, stored once: 10485760 becomes 10240, then 10.0.
                // No measured flag is set for upload.
                float speed = report.getTransferRateBit().floatValue()/1024;  // b/s to Kb/s
                if(speed != 0.0f)
                    speed /= 1024;                     // then Kb/s to Mb/s
                MainActivity.uploadSpeed = speed;
            }
        });
        MainActivity.uploadSpeed = 0.0f;
        speedTester.startFixedUpload(System.getProperty("speedtest.url", "http://1.testdebit.info/100M.iso"), 10000000, 10000);
        return null;
    }
}
