package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import a.a.b.c_2;

import android.os.AsyncTask;
import android.util.Log;

public class DownloadSpeedTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        return runDownloadTest(voids);
    }

    protected String runDownloadTest(Void... args) {
        a.a.b.d speedTester = new a.a.b.d();
        speedTester.a(new a.a.b.a.a_2() {

            @Override
            public void a(a.a.b.b.c speedTestError, String errorMessage) {
                // An error marks the download as unmeasured and leaves downloadSpeed unchanged.
                MainActivity.downloadMeasured = false;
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

                // Two divisions by 1024 convert the value logged as bit/s. For example, 8388608
                // becomes 8192, then 8.0.
                MainActivity.downloadSpeed = report.b().floatValue()/1024;  // b/s to Kb/s
                // True only for a non-zero result. Zero is stored as not measured.
                MainActivity.downloadMeasured = MainActivity.downloadSpeed == 0.0f ? false : true;
                if(MainActivity.downloadSpeed != 0.0f)
                    MainActivity.downloadSpeed /= 1024;                     // then Kb/s to Mb/s
            }
        });
        speedTester.a("http://1.testdebit.info/100M.iso", 10000);
        return null;
    }
}
