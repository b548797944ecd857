/*
 * Checks the settings screen, the drawer's work screens, sign out and new-order notifications.
 * openSetup clears the saved login so LoginActivity stays open and its setup button can open
 * SetupActivity. save presses the save button and answers its confirmation, after which the tests
 * read the "setup" preferences and relaunch the screen to see the values shown again. Drawer tests
 * select menu items and compare the title with the set of visible fragments, and the notification
 * test publishes on a local MQTT broker until the app's notification appears.
 */
package ru.elnobex.elnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.elnobex.elnobex.fragments.DPD;
import ru.elnobex.elnobex.fragments.Info;
import ru.elnobex.elnobex.fragments.Invent;
import ru.elnobex.elnobex.fragments.Move;
import ru.elnobex.elnobex.fragments.Order;
import ru.elnobex.elnobex.fragments.Place;
import ru.elnobex.elnobex.fragments.Prihod;
import ru.elnobex.elnobex.fragments.Raspak;
import ru.elnobex.elnobex.fragments.Return;
import ru.elnobex.elnobex.fragments.ShCode;

/** Jobs 1 (settings), 3 (work screens), 4 (sign out) and 5 (new-order notification). */
public class MainScreenTest extends AppTestBase {

    private SetupActivity openSetup() {
        // Without clearing, a stored login would send LoginActivity straight on to MainActivity,
        // and the setup button could not be reached.
        app.getSharedPreferences("logInPref", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.buttonSetup).performClick();
        return opened(login, SetupActivity.class);
    }

    /** Presses Save and answers the confirmation. */
    private void save(SetupActivity setup, int answer) {
        // The save button is taken as the last child of the radio group's parent layout, so moving
        // it in the layout breaks this helper.
        ViewGroup box = (ViewGroup) setup.findViewById(R.id.radioApp).getParent();
        box.getChildAt(box.getChildCount() - 1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Вы уверены, что хотите сохранить настройки?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(answer).performClick();
        // Idling the main looper runs the work posted by the dialog's answer before the test reads
        // the preferences.
        shadowOf(setup.getMainLooper()).idle();
    }

    private static boolean checked(SetupActivity setup, int id) {
        return ((Checkable) setup.findViewById(id)).isChecked();
    }

    @Test
    public void settingsAreSavedShownAgainAndBackGoesToLogin() {
        SetupActivity setup = openSetup();
        ((EditText) setup.findViewById(R.id.editText2)).setText("http://127.0.0.1:8080/");
        ((EditText) setup.findViewById(R.id.keyval)).setText("key7");
        ((EditText) setup.findViewById(R.id.libval)).setText("scan.lib");
        setup.findViewById(R.id.togglebutton).performClick();
        setup.findViewById(R.id.togglebuttonTables).performClick();
        setup.findViewById(R.id.radioCaribian).performClick();
        save(setup, AlertDialog.BUTTON_POSITIVE);

        SharedPreferences pref = app.getSharedPreferences("setup", Context.MODE_PRIVATE);
        assertEquals("http://127.0.0.1:8080/", pref.getString("url", null));
        assertEquals("key7", pref.getString("apikey", null));
        assertEquals("scan.lib", pref.getString("lib", null));
        assertEquals("caribian", pref.getString("ustr", null));
        // The two pressed toggles are stored as mode 1 and tables 1, the untouched one as klava 0,
        // and the chosen radio as the string "caribian".
        assertEquals(1, pref.getInt("mode", -1));
        assertEquals(1, pref.getInt("tables", -1));
        assertEquals(0, pref.getInt("klava", -1));

        SetupActivity again = launch(SetupActivity.class, null);
        assertEquals("http://127.0.0.1:8080/", text(again, R.id.editText2));
        assertEquals("key7", text(again, R.id.keyval));
        assertEquals("scan.lib", text(again, R.id.libval));
        // The relaunched screen must show the stored values in its fields, toggles and radios.
        assertTrue(checked(again, R.id.togglebutton));
        assertFalse(checked(again, R.id.togglebuttonTables));
        assertTrue(checked(again, R.id.toggleShowPrCL));
        assertTrue(checked(again, R.id.radioCaribian));

        again.onBackPressed();
        LoginActivity login = opened(again, LoginActivity.class);
        assertTrue(login.findViewById(R.id.button).isShown());
        // Settling lets the pending finish run before the test checks that the setup screen is
        // closing.
        settle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void eachScannerTypeIsStoredAndShownByItsButton() {
        SetupActivity setup = openSetup();
        RadioGroup group = setup.findViewById(R.id.radioApp);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton radio = (RadioButton) group.getChildAt(i);
            radio.performClick();
            save(setup, AlertDialog.BUTTON_POSITIVE);
            // Each radio's own text is what gets stored as "ustr", and relaunching must check that
            // same radio again.
            assertEquals(radio.getText().toString(),
                    app.getSharedPreferences("setup", Context.MODE_PRIVATE).getString("ustr", null));
            RadioGroup shown = launch(SetupActivity.class, null).findViewById(R.id.radioApp);
            assertEquals(radio.getId(), shown.getCheckedRadioButtonId());
        }
    }

    @Test
    public void declinedSaveKeepsTheSettings() {
        SetupActivity setup = openSetup();
        ((EditText) setup.findViewById(R.id.editText2)).setText("http://127.0.0.1:8080/");
        save(setup, AlertDialog.BUTTON_NEGATIVE);
        // Declining leaves the URL the base class saved, which points at the test server's port.
        assertEquals("http://127.0.0.1:" + server.port() + "/",
                app.getSharedPreferences("setup", Context.MODE_PRIVATE).getString("url", null));
    }

    private static List<Class<?>> shownScreens(MainActivity main) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // A fragment counts as shown only when its view exists and is visible, since the
            // manager may hold several at once.
            if (f.getView() != null && f.getView().isShown()) {
                shown.add(f.getClass());
            }
        }
        return shown;
    }

    @Test
    public void eachDrawerItemShowsItsScreenAndStartRegistersTheToken() {
        MainActivity main = mainScreen();
        // The main screen registers a token under 5 on the server; the test waits for it under the
        // server's lock before checking screens.
        waitFor(() -> {
            synchronized (server) {
                return server.tokens.containsKey(5);
            }
        });
        assertEquals(List.of(Prihod.class), shownScreens(main));
        // Each entry holds a drawer item id, the fragment it must show alone, and the expected
        // title; the main item shows Order under the user's title.
        Object[][] items = {
                {R.id.order, Order.class, "CRM склад сборка заказа"},
                {R.id.income, Prihod.class, "CRM склад сборка прихода"},
                {R.id.ret, Return.class, "CRM склад возврат"},
                {R.id.move, Move.class, "CRM склад перемещение"},
                {R.id.invent, Invent.class, "CRM склад инвентаризация"},
                {R.id.barcode, ShCode.class, "CRM склад внесние ШК"},
                {R.id.info, Info.class, "CRM склад инфо о товаре"},
                {R.id.place, Place.class, "CRM склад адресное хранение"},
                {R.id.raspak, Raspak.class, "CRM склад распаковка"},
                {R.id.dpd, DPD.class, "CRM склад сборка DPD"},
                {R.id.main, Order.class, "Иванов Иван - CRM склад"},
        };
        NavigationView nv = main.findViewById(R.id.nv);
        for (Object[] item : items) {
            nv.getMenu().performIdentifierAction((Integer) item[0], 0);
            shadowOf(main.getMainLooper()).idle();
            assertEquals(item[2], main.getTitle().toString());
            // The title is passed as the assertion message, so a failure names the item.
            assertEquals(item[2].toString(), List.of(item[1]), shownScreens(main));
        }
        // Made again (a turn of the device), the screen has one set of work screens.
        MainActivity turned = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // The fragment count after recreate must stay 11, so work screens are not added again when
        // the activity is rebuilt; selecting an item must still show only that screen.
        assertEquals(11, turned.getSupportFragmentManager().getFragments().size());
        turned.<NavigationView>findViewById(R.id.nv).getMenu().performIdentifierAction(R.id.order, 0);
        shadowOf(turned.getMainLooper()).idle();
        assertEquals(List.of(Order.class), shownScreens(turned));
    }

    @Test
    public void signOutClearsTheLoginAndShowsTheLoginScreen() {
        MainActivity main = mainScreen();
        main.<NavigationView>findViewById(R.id.nv).getMenu().performIdentifierAction(R.id.signout, 0);
        // With a default of true, the check passes only when the flag was stored as false.
        assertFalse(app.getSharedPreferences("logInPref", Context.MODE_PRIVATE).getBoolean("logedin", true));
        LoginActivity login = opened(main, LoginActivity.class);
        assertTrue(login.findViewById(R.id.login).isShown());
        settle();
        assertTrue(main.isFinishing());
    }

    private static String notified(NotificationManager nm) {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Only the first notification's title is read; an empty string stands for none.
        return all.isEmpty() ? "" : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** The app subscribes once its connection is up: publishes the order until its notification shows. */
    private void publishUntilNotified(MqttClient broker, NotificationManager nm, String order) {
        // A one-element array holds the next publish time because the lambda can only use
        // effectively final locals; publishing repeats at most every 500 ms while the wait runs.
        long[] next = {0};
        waitFor(() -> {
            if (System.currentTimeMillis() > next[0]) {
                next[0] = System.currentTimeMillis() + 500;
                try {
                    broker.publish("neworders", new MqttMessage(order.getBytes()));
                } catch (Exception e) {
                    // publish throws checked exceptions, which the lambda cannot, so they are
                    // wrapped and end the wait with a failure.
                    throw new RuntimeException(e);
                }
            }
            return notified(nm).equals("Новый заказ на сборку " + order);
        });
    }

    @Test
    public void newOrderMessagesShowANotificationEach() throws Exception {
        mainScreen();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A separate client with a generated id and in-memory persistence connects to the local
        // broker to publish the orders.
        MqttClient broker = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        broker.connect();
        publishUntilNotified(broker, nm, "4711");
        // The second order passes only when the first-listed notification shows its title.
        publishUntilNotified(broker, nm, "4712");
        broker.disconnect();
        broker.close();
    }
}
