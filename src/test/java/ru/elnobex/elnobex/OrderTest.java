package ru.elnobex.elnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import ru.elnobex.elnobex.fragments.Order;
import ru.elnobex.elnobex.res.SucActivity;
import warehouse.WarehouseServer;

/** Jobs 6 (order number), 7 (collect), 8 (add), 9 (send), 10 (document table) and 25 (item picture). */
public class OrderTest extends AppTestBase {

    /** The Order screen, chosen in the drawer. */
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

    /** Scanner mode: the order's barcode scanned on the picker screen; the collect screen opens by itself. */
    private View lookUpByScanner(MainActivity main, String code) {
        View order = orderScreen(main);
        order.findViewById(R.id.getOrderNum).performClick();
        CollectData picker = opened(main, CollectData.class);
        urovoScan(code);
        returnResult(main, picker);
        waitFor(() -> order.findViewById(R.id.collectOrder).isShown());
        return order;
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

    /** Types the quantity on the quantity screen the activity opens and saves it. */
    private void quantity(Activity from, String qty) {
        waitFor(() -> started(from, QtyActivity.class));
        QtyActivity screen = opened(from, QtyActivity.class);
        ((EditText) screen.findViewById(R.id.qty)).setText(qty);
        screen.findViewById(R.id.button2).performClick();
        returnResult(from, screen);
    }

    private WarehouseServer.Doc doc(String num) {
        synchronized (server) {
            for (WarehouseServer.Doc d : server.docs) {
                if (d.num.equals(num)) {
                    return d;
                }
            }
        }
        throw new AssertionError("no document " + num);
    }

    private WarehouseServer.Row row(String num, String item) {
        synchronized (server) {
            for (WarehouseServer.Row r : doc(num).rows) {
                if (r.item.equals(item)) {
                    return r;
                }
            }
        }
        throw new AssertionError("no item " + item + " in " + num);
    }

    @Test
    public void cameraScanFindsTheOrderAndRevealsItsButtons() {
        MainActivity main = mainScreen();
        View order = orderScreen(main);
        order.findViewById(R.id.getOrderNum).performClick();
        cameraScan(main, "29001002");
        waitFor(() -> order.findViewById(R.id.collectOrder).isShown());
        assertEquals("1002", ((TextView) order.findViewById(R.id.order_num)).getText().toString());
        assertTrue(shows(order, "1002"));
        for (int id : new int[]{R.id.addOrder, R.id.colOrder, R.id.orderData, R.id.orderNedos}) {
            assertTrue(order.findViewById(id).isShown());
        }
        settle(); // the lookup's follow-up request ends before the server stops
    }

    @Test
    public void scannerPickerListsFiltersAndReturnsTheTappedOrder() {
        settings(1, "urovo");
        MainActivity main = mainScreen();
        View order = orderScreen(main);
        order.findViewById(R.id.getOrderNum).performClick();
        CollectData picker = opened(main, CollectData.class);
        ListView list = picker.findViewById(R.id.list);
        waitForRows(list, 2);
        ((EditText) picker.findViewById(R.id.inputSearch)).setText("Петров");
        waitForRows(list, 1);
        assertTrue(shows(list, "1002 ИП Петров, самовывоз"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        returnResult(main, picker);
        waitFor(() -> order.findViewById(R.id.collectOrder).isShown());
        assertEquals("1002", ((TextView) order.findViewById(R.id.order_num)).getText().toString());
    }

    @Test
    public void scannedItemIsCollectedWithTheTypedQuantity() {
        settings(1, "urovo");
        MainActivity main = mainScreen();
        lookUpByScanner(main, "1001");
        CollectData collect = opened(main, CollectData.class);
        ListView list = collect.findViewById(R.id.list);
        waitForRows(list, 2);
        assertEquals("итого: 5.00 шт", text(collect, R.id.scanRes));
        urovoScan("4600000000101");
        quantity(collect, "3");
        // ART-101 is fully collected, so it leaves the shortage list
        waitForRows(list, 1);
        assertEquals("итого: 2.00 шт", text(collect, R.id.scanRes));
        assertTrue(shows(list, "ART-102"));
        assertEquals(3, row("1001", "101").collected, 0);
    }

    @Test
    public void scannedItemIsAddedToTheOrder() {
        settings(1, "urovo");
        MainActivity main = mainScreen();
        View order = lookUpByScanner(main, "1001");
        order.findViewById(R.id.addOrder).performClick();
        CollectData add = opened(main, CollectData.class);
        urovoScan("4600000000103");
        quantity(add, "2");
        waitFor(() -> text(add, R.id.scanRes).startsWith("В заказ"));
        assertEquals("В заказ 1001 добавлено 2 шт ART-103, всего 2", text(add, R.id.scanRes));
        assertEquals(2, row("1001", "103").qty, 0);
    }

    @Test
    public void colButtonSendsTheCollectedOrder() {
        settings(1, "urovo");
        synchronized (server) {
            row("1001", "101").collected = 3;
            row("1001", "102").collected = 2;
        }
        MainActivity main = mainScreen();
        View order = lookUpByScanner(main, "1001");
        order.findViewById(R.id.colOrder).performClick();
        waitFor(() -> started(main, SucActivity.class));
        SucActivity done = opened(main, SucActivity.class);
        assertTrue(shows(done.getWindow().getDecorView(), "Заказ 1001 собран и отправлен"));
        synchronized (server) {
            assertTrue(doc("1001").sent);
        }
    }

    @Test
    public void dataButtonListsTheOrderRowsWithPictures() {
        settings(1, "urovo");
        MainActivity main = mainScreen();
        View order = lookUpByScanner(main, "1002");
        order.findViewById(R.id.orderData).performClick();
        TableData table = opened(main, TableData.class);
        ListView list = table.findViewById(R.id.list);
        waitForRows(list, 2);
        assertTrue(shows(list, "ART-103") && shows(list, "ART-104"));
        assertTrue(shows(list, "ожид 1.5 шт"));
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.list_image)).getDrawable() != null
                && ((ImageView) list.getChildAt(1).findViewById(R.id.list_image)).getDrawable() != null);
    }

    @Test
    public void rowPictureOpensAndItsButtonCollectsTheItem() {
        settings(1, "urovo");
        MainActivity main = mainScreen();
        lookUpByScanner(main, "1001");
        CollectData collect = opened(main, CollectData.class);
        ListView list = collect.findViewById(R.id.list);
        waitForRows(list, 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShowImage image = opened(collect, ShowImage.class);
        ImageView big = image.findViewById(R.id.bigImage);
        waitFor(() -> big.getDrawable() != null);
        assertEquals("ART-102", text(image, R.id.itemName));
        image.findViewById(R.id.button2).performClick();
        returnResult(collect, image);
        waitFor(() -> started(collect, QtyActivity.class));
        QtyActivity qty = opened(collect, QtyActivity.class);
        assertTrue(text(qty, R.id.mesRes).startsWith("ART-102 Гайка М8"));
        settle();
    }
}
