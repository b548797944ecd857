package ru.elnobex.elnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import ru.elnobex.elnobex.fragments.Order;
import ru.elnobex.elnobex.res.ErrActivity;
import warehouse.WarehouseServer;

/** The rules the order jobs rest on: error screen, quantity by prec, list search, camera collection. */
public class CollectRulesTest extends AppTestBase {

    private View orderScreen(MainActivity main) {
        main.<NavigationView>findViewById(R.id.nv).getMenu().performIdentifierAction(R.id.order, 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Order) {
                return f.getView();
            }
        }
        throw new AssertionError("no order screen");
    }

    /** Scanner mode: the order scanned on the picker, then the collect screen it opens with its list loaded. */
    private CollectData collectScreen(String order) {
        settings(1, "urovo");
        MainActivity main = mainScreen();
        View screen = orderScreen(main);
        screen.findViewById(R.id.getOrderNum).performClick();
        CollectData picker = opened(main, CollectData.class);
        urovoScan(order);
        returnResult(main, picker);
        waitFor(() -> screen.findViewById(R.id.collectOrder).isShown());
        CollectData collect = opened(main, CollectData.class);
        waitForRows(collect.findViewById(R.id.list), 2);
        return collect;
    }

    /** Waits until the list holds n rows and shows them all. */
    private void waitForRows(ListView list, int n) {
        waitFor(() -> list.getCount() == n && list.getChildCount() == n && list.isShown());
    }

    private static boolean started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(type.getName());
    }

    private double collected(String doc, String item) {
        synchronized (server) {
            for (WarehouseServer.Doc d : server.docs) {
                for (WarehouseServer.Row r : d.rows) {
                    if (d.num.equals(doc) && r.item.equals(item)) {
                        return r.collected;
                    }
                }
            }
        }
        return -1;
    }

    @Test
    public void unknownItemOpensTheErrorScreenWithTheServersMessage() {
        CollectData collect = collectScreen("1001");
        urovoScan("0000000000000");
        waitFor(() -> started(collect, ErrActivity.class));
        ErrActivity error = opened(collect, ErrActivity.class);
        assertTrue(shows(error.getWindow().getDecorView(), "Товар не найден"));
        settle(); // the list reload ends before the server stops
    }

    @Test
    public void unknownOrderOpensTheErrorScreenWithTheServersMessage() {
        MainActivity main = mainScreen();
        View order = orderScreen(main);
        order.findViewById(R.id.getOrderNum).performClick();
        cameraScan(main, "999");
        waitFor(() -> started(main, ErrActivity.class));
        assertTrue(shows(order, "Заказ: документ 999 не найден"));
        assertFalse(order.findViewById(R.id.collectOrder).isShown());
        ErrActivity error = opened(main, ErrActivity.class);
        assertTrue(shows(error.getWindow().getDecorView(), "Заказ: документ 999 не найден"));
    }

    @Test
    public void quantityScreenAllowsDecimalsOnlyUpToThePrec() {
        CollectData collect = collectScreen("1002");
        // item 103: prec 0, whole units
        urovoScan("4600000000103");
        waitFor(() -> started(collect, QtyActivity.class));
        QtyActivity whole = opened(collect, QtyActivity.class);
        EditText qty = whole.findViewById(R.id.qty);
        assertEquals("1", qty.getText().toString());
        qty.setText("4");
        whole.findViewById(R.id.button2).performClick();
        returnResult(collect, whole);
        waitFor(() -> collected("1002", "103") == 4);
        // item 104: prec 2, a third decimal is refused
        urovoScan("4600000000104");
        waitFor(() -> started(collect, QtyActivity.class));
        QtyActivity decimal = opened(collect, QtyActivity.class);
        EditText kg = decimal.findViewById(R.id.qty);
        assertEquals("1.0", kg.getText().toString());
        kg.setText("1.25");
        kg.getText().append("5");
        assertEquals("1.25", kg.getText().toString());
        decimal.findViewById(R.id.button2).performClick();
        returnResult(collect, decimal);
        waitFor(() -> collected("1002", "104") == 1.25);
        settle();
    }

    @Test
    public void searchAsksTheServerFromTwoCharactersAndEmptyReloadsAll() {
        CollectData collect = collectScreen("1001");
        ListView list = collect.findViewById(R.id.list);
        EditText search = collect.findViewById(R.id.inputSearch);
        search.setText("Г");
        settle();
        assertEquals(2, list.getCount());
        assertTrue(list.isShown());
        search.setText("Га");
        waitForRows(list, 1);
        assertTrue(shows(list, "ART-102"));
        search.setText("");
        waitForRows(list, 2);
    }

    @Test
    public void cameraCollectionGoesOnAfterAScan() {
        MainActivity main = mainScreen();
        View order = orderScreen(main);
        order.findViewById(R.id.getOrderNum).performClick();
        cameraScan(main, "1001");
        waitFor(() -> order.findViewById(R.id.collectOrder).isShown());
        settle(); // lets the lookup's follow-up request finish
        order.findViewById(R.id.collectOrder).performClick();
        CollectData collect = opened(main, CollectData.class);
        collect.findViewById(R.id.startScan).performClick();
        cameraScan(collect, "4600000000101");
        waitFor(() -> started(collect, QtyActivity.class));
        QtyActivity qty = opened(collect, QtyActivity.class);
        qty.findViewById(R.id.button2).performClick();
        returnResult(collect, qty);
        waitFor(() -> collected("1001", "101") == 1);
        settle();
        assertEquals("ART-101: +1 шт, собрано 1 из 3", text(collect, R.id.scanRes));
    }
}
