/*
 * JUnit base for Robolectric tests of the app. Before each test it starts WebServiceStandIn, sends
 * every AsyncTask to a cached thread pool while counting the tasks in flight, grants the app's
 * permissions and enables the GPS provider. settle is the sync point: it drains the main looper,
 * creates and destroys the services the app started or stopped, and returns once no task is
 * pending and the looper is idle. advance moves the looper clock one second at a time, and the
 * helpers read the latest toast or dialog, press dialog buttons and open the main screen with a
 * map. After each test the pool is shut down, and the test fails if any call went out over plain
 * http.
 */
package com.Ralrovel.ennTaksiTaksici;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import standin.MapHostStandIn;
import standin.WebServiceStandIn;

/** Runs the app on Robolectric with the stand-ins: AsyncTasks on a counted pool, started services created as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected MapHostStandIn mapHost;
    /**
     * Set by openMain; null in tests that never open the main screen.
     */
    protected ActivityController<TaksiAnasayfa> main;
    /**
     * One running instance per service class; keying by class means a repeated start does not
     * create a second instance.
     */
    protected final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * Counts tasks handed to the pool that have not finished yet; settle waits for it to reach 0.
     */
    private final AtomicInteger pending = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WebServiceStandIn.start();
        // The count goes up before the task is queued and down in finally, so a task that throws
        // still lets settle finish.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        // Lets location code find the GPS provider enabled.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDownHost() {
        // Only openMain sets mapHost, so tests that never open the main screen skip this.
        if (mapHost != null) {
            mapHost.close();
        }
        // shutdownNow interrupts tasks still running so they do not carry over into the next test.
        pool.shutdownNow();
        assertTrue("sent in plain http: " + WebServiceStandIn.sifresizCagrilar, WebServiceStandIn.sifresizCagrilar.isEmpty());
    }

    /** Runs the main looper and the background tasks until both are quiet, creating and destroying started and stopped services. */
    protected void settle() throws InterruptedException {
        // Bounded at 2000 rounds with a 5 ms sleep each, so at least 10 seconds of waiting before
        // the app is declared stuck.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Starts are handled before stops in each round, so a service started and stopped in
            // the same round is created and then destroyed.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = serviceClass(intent);
                // Starting a class that is already running is consumed without a second onCreate
                // or onStartCommand.
                if (!services.containsKey(type)) {
                    services.put(type, Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
                }
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                Service stopped = services.remove(serviceClass(intent));
                if (stopped != null) {
                    // onDestroy is called by hand, as the system would after a stop, so the
                    // service's own cleanup runs.
                    stopped.onDestroy();
                }
            }
            // Checked after the looper was drained, because a task that just finished may have
            // posted onPostExecute; pending is 0 then but the looper is not idle, so the loop runs
            // again.
            if (pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the app did not settle");
    }

    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            // Expects an explicit intent; a class that does not extend Service makes asSubclass
            // throw ClassCastException.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the given seconds pass on the main looper's clock, settling after each one. */
    protected void advance(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            // One-second steps let repeating Handler timers, such as a 15-second poll, fire when
            // due and have their background work settled before the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Handles both dialog kinds: a framework AlertDialog is read through its shadow, any other
     * dialog through its alertTitle view.
     */
    protected static String title(Dialog dialog) {
        return dialog instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) dialog).getTitle().toString()
                : ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE) of the latest dialog, then settles. */
    protected void tap(int which) throws InterruptedException {
        Dialog dialog = dialog();
        // Uses whichever AlertDialog class the dialog is; any other Dialog type makes the cast
        // fail.
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        settle();
    }

    protected Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the main screen for a taxi at a position, with the map host stand-in handed to onMapReady. */
    protected TaksiAnasayfa openMain(String taksiid, double latitude, double longitude) throws InterruptedException {
        Intent intent = new Intent(app, TaksiAnasayfa.class).putExtra("taksiid", taksiid);
        main = Robolectric.buildActivity(TaksiAnasayfa.class, intent).setup();
        TaksiAnasayfa activity = main.get();
        mapHost = new MapHostStandIn();
        // onMapReady is called by hand with the map host's map, and only after that is the host
        // moved to the given coordinates and settled.
        activity.onMapReady(mapHost.map);
        mapHost.moveTo(latitude, longitude);
        settle();
        return activity;
    }
}
