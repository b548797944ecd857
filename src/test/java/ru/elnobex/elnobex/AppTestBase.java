package ru.elnobex.elnobex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.elnobex.elnobex.fragments.Order;
import warehouse.WarehouseServer;

/**
 * Runs the app as a user does: the warehouse server stand-in on 127.0.0.1, the Settings URL
 * pointing at it, screens started as the app starts them and results handed back the same way.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected WarehouseServer server;
    protected Context app;
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = WarehouseServer.start(0, "test");
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's content providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.elnobex.elnobex.firebaseinitprovider");
        settings(0, "urovo");
        // The device has the barcode-scanner app that camera scans go through.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android",
                "com.google.zxing.client.android.CaptureActivity");
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, scan);
        // The device's default notification sound, which new orders and caribian scans play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopServer() throws Exception {
        // The app's requests still queued end before the server goes, so none spills into the next test.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(15, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Stores the settings as SetupActivity saves them: this server, scanner mode and type. */
    protected void settings(int mode, String ustr) {
        app.getSharedPreferences("setup", Context.MODE_PRIVATE).edit()
                .putString("url", "http://127.0.0.1:" + server.port() + "/")
                .putString("apikey", "test").putInt("mode", mode).putInt("tables", 0)
                .putInt("klava", 0).putString("lib", "").putString("ustr", ustr).commit();
    }

    /** Stores a logged-in user as a successful login does. */
    protected void loggedIn() {
        SharedPreferences.Editor ed = app.getSharedPreferences("logInPref", Context.MODE_PRIVATE).edit();
        ed.putBoolean("logedin", true).putInt("user", 5).putString("name", "Иванов Иван").commit();
    }

    /** Lets the main looper and the app's background requests run until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending work run for a while (timers, requests whose answer changes nothing visible). */
    protected void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Starts a screen and brings it to the front (created, started, resumed). */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** The main screen of a logged-in user. */
    protected MainActivity mainScreen() {
        loggedIn();
        return launch(MainActivity.class, null);
    }

    /** Opens the screen that the activity started last, as Android would: the starter is paused. */
    protected <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        if (screens.containsKey(from)) {
            screens.get(from).pause();
        }
        return launch(type, intent);
    }

    /** Hands the finished screen's result back to the screen that started it, which resumes. */
    protected void returnResult(Activity from, Activity finished) {
        assertTrue("screen not finished", finished.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        if (screens.containsKey(finished)) {
            screens.get(finished).pause().stop().destroy();
        }
        if (screens.containsKey(from)) {
            screens.get(from).resume();
        }
    }

    /** The barcode-scanner app's answer to a camera scan started by the activity. */
    protected void cameraScan(Activity activity, String code) {
        Intent data = new Intent().putExtra("SCAN_RESULT", code);
        shadowOf(activity).getNextStartedActivity(); // the scanner app, answered here
        shadowOf(activity).receiveResult(
                shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** Chooses the drawer item and returns the view of the main screen's fragment of this type. */
    protected View screen(MainActivity main, int item, Class<? extends Fragment> type) {
        main.<NavigationView>findViewById(R.id.nv).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(main, type).getView();
    }

    /** The main screen's fragment of this type. */
    protected static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getName());
    }

    /** Camera mode: the order scanned for the Order screen's lookup; returns that screen. */
    protected View lookUpByCamera(MainActivity main, String code) {
        View order = screen(main, R.id.order, Order.class);
        order.findViewById(R.id.getOrderNum).performClick();
        cameraScan(main, code);
        return order;
    }

    /** Scanner mode: the order scanned on the Order screen's picker; returns that screen once its buttons show. */
    protected View lookUpByScanner(MainActivity main, String code) {
        View order = screen(main, R.id.order, Order.class);
        pickByScan(main, order.findViewById(R.id.getOrderNum), code);
        waitFor(() -> order.findViewById(R.id.collectOrder).isShown());
        return order;
    }

    /** Scanner mode: the order scanned on the picker, then the collect screen it opens with its list loaded. */
    protected CollectData collectScreen(String order) {
        settings(1, "urovo");
        MainActivity main = mainScreen();
        lookUpByScanner(main, order);
        CollectData collect = opened(main, CollectData.class);
        waitForRows(collect.findViewById(R.id.list), 2);
        return collect;
    }

    /** Whether the screen the activity started last is of this type. */
    protected static boolean started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(type.getName());
    }

    /** Waits until the activity starts a screen of this type, then opens it. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> started(from, type));
        return opened(from, type);
    }

    /** Types the quantity on the quantity screen the activity opens, saves it and hands it back. */
    protected void quantity(Activity from, String qty) {
        quantity(from, QtyActivity.class, qty, null);
    }

    /** The same on a quantity screen of this type, with the batch typed too where part is not null. */
    protected void quantity(Activity from, Class<? extends Activity> type, String qty, String part) {
        Activity q = next(from, type);
        ((EditText) q.findViewById(R.id.qty)).setText(qty);
        if (part != null) {
            ((EditText) q.findViewById(R.id.part)).setText(part);
        }
        q.findViewById(R.id.button2).performClick();
        returnResult(from, q);
    }

    /** Opens a picker with the button, scans the code into it and hands its answer back. */
    protected void pickByScan(Activity from, View button, String code) {
        button.performClick();
        CollectData picker = opened(from, CollectData.class);
        urovoScan(code);
        waitFor(picker::isFinishing);
        returnResult(from, picker);
    }

    /** Types into the suggestion box and taps the suggestion with this name, as its drop-down does. */
    protected void choose(AutoCompleteTextView box, String typed, String name) {
        box.setText(typed);
        waitFor(() -> box.getAdapter().getCount() > 0);
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            if (box.getAdapter().getItem(i).equals(name)) {
                box.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
        throw new AssertionError("no suggestion " + name);
    }

    /** Waits until the list holds n rows and shows them all. */
    protected void waitForRows(ListView list, int n) {
        waitFor(() -> list.getCount() == n && list.getChildCount() == n && list.isShown());
    }

    /** The dialog shown last. */
    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a screen button and answers its question with yes. */
    protected static void confirm(View button) {
        button.performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The server's document with this number. */
    protected WarehouseServer.Doc doc(String num) {
        synchronized (server) {
            for (WarehouseServer.Doc d : server.docs) {
                if (d.num.equals(num)) {
                    return d;
                }
            }
        }
        throw new AssertionError("no document " + num);
    }

    /** The server's row of the item in the document. */
    protected WarehouseServer.Row row(String num, String item) {
        synchronized (server) {
            for (WarehouseServer.Row r : doc(num).rows) {
                if (r.item.equals(item)) {
                    return r;
                }
            }
        }
        throw new AssertionError("no item " + item + " in " + num);
    }

    /** The server's stock of the item on the place, all batches together. */
    protected double stock(String item, String place) {
        return stock(item, place, null);
    }

    /** The server's stock of the item on the place in this batch (all batches where part is null). */
    protected double stock(String item, String place, String part) {
        double q = 0;
        synchronized (server) {
            for (WarehouseServer.Stock s : server.stock) {
                if (s.item.equals(item) && s.place.equals(place) && (part == null || s.part.equals(part))) {
                    q += s.qty;
                }
            }
        }
        return q;
    }

    /** A urovo hardware scan, as its broadcast delivers it. */
    protected void urovoScan(String code) {
        app.sendBroadcast(new Intent("urovo.rcv.message")
                .putExtra("barcode", code.getBytes()).putExtra("length", code.length()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view with this id. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether some shown view of the screen holds this text. */
    protected static boolean shows(View v, String part) {
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
