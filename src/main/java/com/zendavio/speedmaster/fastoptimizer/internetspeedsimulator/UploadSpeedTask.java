package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import a.a.b.c_2;

import android.os.AsyncTask;
import android.util.Log;

public class UploadSpeedTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        return runUploadTest(voids);
    }

    protected String runUploadTest(Void... args) {
        a.a.b.d speedTester = new a.a.b.d();
        speedTester.a(new a.a.b.a.a_2() {

            // Errors are ignored, so uploadSpeed keeps its previous value.
            @Override
            public void a(a.a.b.b.c speedTestError, String errorMessage) {
            }

            @Override
            public void a(float percent, c_2 speedInfo) {
                Log.v("speedtest", "[PROGRESS] progress : " + percent + "%");
                Log.v("speedtest", "[PROGRESS] rate in octet/s : " + speedInfo.a());
                Log.v("speedtest", "[PROGRESS] rate in bit/s   : " + speedInfo.b());
            }

            @Override
            public void a(final c_2 report) {
                Log.v("speedtest", "[COMPLETED] rate in octet/s : " + report.a());
                Log.v("speedtest", "[COMPLETED] rate in bit/s   : " + report.b());

                // Same conversion as for download: 10485760 becomes 10240, then 10.0. No measured
                // flag is set for upload.
                MainActivity.uploadSpeed = report.b().floatValue()/1024;  // b/s to Kb/s
                if(MainActivity.uploadSpeed != 0.0f)
                    MainActivity.uploadSpeed /= 1024;                     // then Kb/s to Mb/s
            }
        });
        speedTester.a("http://1.testdebit.info/100M.iso", 10000000, 10000);
        return null;
    }
}
