/*
 * Exercises the Order screen from finding an order, by camera or through the scanner's order
 * picker, to collecting items, adding items, sending the order, listing its rows and opening an
 * item's picture. Tests first set server rows under the server's lock so the app's first load
 * already sees them. They then drive buttons, scans and typed quantities, asserting on visible
 * text, on the activities started and on the server's order documents and rows. Several tests end
 * with settle so pending work finishes before the next check or before the test closes.
 */
package ru.elnobex.elnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import ru.elnobex.elnobex.fragments.Order;
import ru.elnobex.elnobex.res.SucActivity;

/** Jobs 6 (order number), 7 (collect), 8 (add), 9 (send), 10 (document table) and 25 (item picture). */
public class OrderTest extends AppTestBase {

    @Test
    public void cameraScanFindsTheOrderAndOpensItsCollectScreen() {
        synchronized (server) {
            // Rows of order 1002 are partly collected before the app loads it, so the collect
            // screen has real figures to show.
            row("1002", "103").collected = 5;
            row("1002", "104").collected = 1.5;
        }
        MainActivity main = mainScreen();
        View order = lookUpByCamera(main, "29001002");
        // The order's buttons appear only once the server has answered the lookup.
        waitFor(() -> order.findViewById(R.id.collectOrder).isShown());
        assertEquals("1002", ((TextView) order.findViewById(R.id.order_num)).getText().toString());
        assertTrue(shows(order, "1002"));
        for (int id : new int[]{R.id.addOrder, R.id.colOrder, R.id.orderData, R.id.orderNedos}) {
            assertTrue(order.findViewById(id).isShown());
        }
        // The lookup itself starts the collect screen, with the action collectOrder in its intent,
        // and settle lets pending work end before the server check.
        assertTrue(started(main, CollectData.class));
        assertEquals("collectOrder", shadowOf(main).peekNextStartedActivity().getStringExtra("action"));
        settle();
        synchronized (server) {
            assertFalse(doc("1002").sent); // sending is left to the user
        }
    }

    @Test
    public void scannerPickerListsFiltersAndReturnsTheTappedOrder() {
        settings(1, "urovo");
        MainActivity main = mainScreen();
        View order = screen(main, R.id.order, Order.class);
        order.findViewById(R.id.getOrderNum).performClick();
        CollectData picker = opened(main, CollectData.class);
        ListView list = picker.findViewById(R.id.list);
        waitForRows(list, 2);
        ((EditText) picker.findViewById(R.id.inputSearch)).setText("Петров");
        // Typing into the search field filters the two orders down to one. The tap on row 0 is
        // then returned through returnResult, filling the order screen with 1002.
        waitForRows(list, 1);
        assertTrue(shows(list, "1002 ИП Петров, самовывоз"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        returnResult(main, picker);
        waitFor(() -> order.findViewById(R.id.collectOrder).isShown());
        assertEquals("1002", ((TextView) order.findViewById(R.id.order_num)).getText().toString());
    }

    @Test
    public void scannedItemIsCollectedWithTheTypedQuantity() {
        CollectData collect = collectScreen("1001");
        ListView list = collect.findViewById(R.id.list);
        // Worked example: 5 are still to collect. Scanning ART-101 with 3 collects all of it, so 5
        // - 3 = 2 remain, all of them ART-102.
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
        // The message states the added amount and the new total; the server row for ART-103 ends
        // at 2, so it held none before.
        assertEquals("В заказ 1001 добавлено 2 шт ART-103, всего 2", text(add, R.id.scanRes));
        assertEquals(2, row("1001", "103").qty, 0);
    }

    @Test
    public void colButtonSendsTheCollectedOrder() {
        settings(1, "urovo");
        synchronized (server) {
            // Both rows are marked collected before the lookup; sending is then checked both on
            // the success screen and in the document's sent flag.
            row("1001", "101").collected = 3;
            row("1001", "102").collected = 2;
        }
        MainActivity main = mainScreen();
        View order = lookUpByScanner(main, "1001");
        order.findViewById(R.id.colOrder).performClick();
        SucActivity done = next(main, SucActivity.class);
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
        EditText search = table.findViewById(R.id.inputSearch);
        search.setText("ART"); // typed before the first load ends
        waitForRows(list, 2);
        assertTrue(shows(list, "ART-103") && shows(list, "ART-104"));
        assertTrue(shows(list, "ожид 1.5 шт"));
        // Pictures load after the rows, so both visible rows must have a drawable before the test
        // goes on.
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.list_image)).getDrawable() != null
                && ((ImageView) list.getChildAt(1).findViewById(R.id.list_image)).getDrawable() != null);
        settle(); // the first load is done
        // A further character typed while the previous search still loads: the later search's rows only.
        search.setText("ART-");
        // Two searches typed back to back: the list must end with the ART-104 search's rows only,
        // even if the earlier ART- search answers later.
        search.setText("ART-104");
        waitForRows(list, 1);
        assertTrue(shows(list, "ART-104"));
    }

    @Test
    public void rowPictureOpensAndItsButtonCollectsTheItem() {
        CollectData collect = collectScreen("1001");
        ListView list = collect.findViewById(R.id.list);
        // Tapping row 1 opens its picture screen. Closed with no result, it hands nothing back,
        // and the collect screen simply stays.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShowImage image = opened(collect, ShowImage.class);
        image.finish(); // closed with no result, the collect screen stays
        returnResult(collect, image);
        list.performItemClick(list.getChildAt(1), 1, 1);
        image = opened(collect, ShowImage.class);
        ImageView big = image.findViewById(R.id.bigImage);
        waitFor(() -> big.getDrawable() != null);
        assertEquals("ART-102", text(image, R.id.itemName));
        // The picture screen's button returns a result that makes the collect screen open
        // QtyActivity for the same item, ART-102.
        image.findViewById(R.id.button2).performClick();
        returnResult(collect, image);
        QtyActivity qty = next(collect, QtyActivity.class);
        assertTrue(text(qty, R.id.mesRes).startsWith("ART-102 Гайка М8"));
        EditText typed = qty.findViewById(R.id.qty);
        typed.setText("");
        // An empty quantity keeps the screen open with an error on the field instead of finishing
        // it.
        qty.findViewById(R.id.button2).performClick();
        assertFalse(qty.isFinishing());
        assertEquals("введите количество", String.valueOf(typed.getError()));
        settle();
    }
}
