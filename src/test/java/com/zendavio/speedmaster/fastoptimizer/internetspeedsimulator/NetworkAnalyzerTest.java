/*
 * Drives the analyzer screen against a local HTTP server that both URL settings point at. It
 * checks the on-screen values through a full run, with the server stopped, and across a loss and
 * return of connectivity. The speed tasks run on background threads while Robolectric holds the
 * main looper. await() therefore alternates real sleeps with idling the looper until a condition
 * holds, and pass() advances the looper's clock to fire the screen's delayed steps. startStandIn()
 * resets MainActivity's statics before each activity is built, because measured values live there.
 */
package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkAnalyzerTest {
    private HttpServer server;
    private NetworkAnalyzerActivity activity;

    /** Starts the stand-in server and points both URL settings at it; clears the shared state. */
    static HttpServer startStandIn() throws Exception {
        // Port 0 lets the system choose a free port, which the next line reads back.
        HttpServer server = SpeedTestServer.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The download fetches 100M.iso from the local server, while the IP lookup asks its root
        // path.
        System.setProperty("speedtest.url", base + "100M.iso");
        System.setProperty("publicip.url", base);
        // The statics are not reset by the activity itself, so values from an earlier test would
        // otherwise carry into this one.
        MainActivity.downloadSpeed = MainActivity.uploadSpeed = MainActivity.savedDownloadSpeed = 0.0f;
        MainActivity.downloadMeasured = MainActivity.uploadMeasured = false;
        MainActivity.interstitialCounter = 1;
        return server;
    }

    /** Runs the main looper while background tasks work, until done or 15 s have passed. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 50 ms give the 15 s limit. On timeout it returns quietly, so callers
        // assert their condition again afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // idle() runs only tasks already due. Results the background threads posted are
            // applied between sleeps.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void pass(int seconds) {
        // Advances the main looper's clock with no real waiting and runs each task that falls due.
        // pass(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Before
    public void setUp() throws Exception {
        server = startStandIn();
        activity = Robolectric.buildActivity(NetworkAnalyzerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static void assertMeasured(String speed) {
        // Accepts text such as 12.34Mb/s: digits, exactly two decimals and the unit with no space.
        // It rejects 0.00Mb/s, which is what a failed measurement shows.
        assertTrue(speed, speed.matches("\\d+\\.\\d\\dMb/s") && !speed.equals("0.00Mb/s"));
    }

    @Test
    public void startMeasuresThroughTheStandIn() throws Exception {
        // Set before the click, because the provider value is already filled right after the
        // start.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperatorName("Test Mobile");
        view(R.id.startAnalyzer).performClick();
        assertFalse(view(R.id.startAnalyzer).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.progressBar2).getVisibility());
        assertEquals(activity.getString(R.string.analyzing_msg), text(R.id.analyzing_msg));
        assertEquals("Test Mobile", text(R.id.providervalue));

        // Waits for both the download flag and the IP text, since each comes from a different
        // background task.
        await(() -> MainActivity.downloadMeasured && text(R.id.ipaddressvalue).equals("127.0.0.1"));
        assertEquals("127.0.0.1", text(R.id.ipaddressvalue));
        // The download figure is on screen only after 12 s of looper time. The start button stays
        // disabled until the upload also ends.
        pass(12);
        assertMeasured(text(R.id.downloadcontent));
        assertFalse(view(R.id.startAnalyzer).isEnabled());

        await(() -> MainActivity.uploadSpeed != 0.0f);
        pass(12);
        assertMeasured(text(R.id.uploadcontent));
        // Takes the number from text such as 150 ms. Text without that form throws
        // NumberFormatException and fails the test.
        int ping = Integer.parseInt(text(R.id.pingvalue).replace(" ms", ""));
        assertTrue("ping " + ping, ping >= 100 && ping <= 319);
        assertEquals(activity.getString(R.string.analysis_finished), text(R.id.analyzing_msg));
        assertEquals(View.GONE, view(R.id.progressBar2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.done2).getVisibility());
        assertTrue(view(R.id.startAnalyzer).isEnabled());
    }

    @Test
    public void standInDownGivesZeroAndUnknown() throws Exception {
        // With the server down before the click, both connections fail. The screen then shows
        // Unknown for the IP, 0.00Mb/s for both speeds and 0 ms for ping, and the run still ends
        // with the button enabled.
        server.stop(0);
        view(R.id.startAnalyzer).performClick();
        await(() -> text(R.id.ipaddressvalue).equals("Unknown"));
        assertEquals("Unknown", text(R.id.ipaddressvalue));
        pass(12);
        assertEquals("0.00Mb/s", text(R.id.downloadcontent));
        pass(12);
        assertEquals("0.00Mb/s", text(R.id.uploadcontent));
        assertEquals("0 ms", text(R.id.pingvalue));
        assertTrue(view(R.id.startAnalyzer).isEnabled());
    }

    @Test
    public void connectivityLossShowsUnknownUntilTheNetworkReturns() throws Exception {
        view(R.id.startAnalyzer).performClick();
        await(() -> MainActivity.downloadMeasured && text(R.id.ipaddressvalue).equals("127.0.0.1"));
        // Set by hand so the later check proves that the loss clears both flags, not only the
        // download one.
        MainActivity.uploadMeasured = true;
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);

        // A null active network plus a CONNECTIVITY_ACTION broadcast tells the screen the network
        // is gone. pass(30) runs everything the screen posts in response.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(30);
        for (int id : new int[] { R.id.downloadcontent, R.id.uploadcontent, R.id.providervalue, R.id.ipaddressvalue, R.id.pingvalue })
            assertEquals("Unknown", text(id));
        assertEquals(activity.getString(R.string.no_internet_msg), text(R.id.analyzing_msg));
        assertFalse(view(R.id.startAnalyzer).isEnabled());
        assertEquals(activity.getColor(R.color.middlegrey), ((TextView) view(R.id.startAnalyzer)).getCurrentTextColor());
        assertFalse(MainActivity.downloadMeasured || MainActivity.uploadMeasured);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(1);
        assertEquals("0 Mb/s", text(R.id.downloadcontent));
        assertEquals("0 Mb/s", text(R.id.uploadcontent));
        assertEquals("0.0.0.0", text(R.id.ipaddressvalue));
        assertEquals("0 ms", text(R.id.pingvalue));
        assertTrue(view(R.id.startAnalyzer).isEnabled());
    }
}
