/*
 * Drives the document screens end to end against the test server from AppTestBase. A document
 * number is looked up by the scanner's picker or by the camera, its collect button appears once
 * the lookup answers, and the opened CollectData screen takes item scans followed by a quantity.
 * Each test then checks both the screen's own count text and the row the server stored, so a count
 * that only shows on screen, and is never sent, fails. Scanner mode is set by settings(1,
 * "urovo"); the camera tests press the scan button instead.
 */
package ru.elnobex.elnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.elnobex.elnobex.fragments.Invent;
import ru.elnobex.elnobex.fragments.Move;
import ru.elnobex.elnobex.fragments.Prihod;
import ru.elnobex.elnobex.fragments.Return;

/** Jobs 11, 12, 13 and 15: collecting documents found by a scan. */
public class DocumentTest extends AppTestBase {

    /** Scans the item on the collect screen and enters the quantity. */
    private void collect(CollectData screen, String code, String qty, boolean camera) {
        // Camera mode needs the scan button pressed first, so the screen is waiting for a camera
        // result; the scanner's scan arrives without it.
        if (camera) {
            screen.findViewById(R.id.startScan).performClick();
            cameraScan(screen, code);
        } else {
            urovoScan(code);
        }
        // The quantity is entered only after the scan, since it answers the scanned item.
        quantity(screen, qty);
    }

    @Test
    public void prihodIsCollectedAndARowGetsItsGtdNumber() {
        settings(1, "urovo");
        MainActivity main = mainScreen();
        View prihod = screen(main, R.id.income, Prihod.class);
        // Document 2001 is chosen through the scanner picker on the lookup button; the collect
        // button stays hidden until the document's data arrives, hence the wait below.
        pickByScan(main, prihod.findViewById(R.id.getPrihodNum), "2001");
        View collectButton = prihod.findViewById(R.id.collectPrihod);
        waitFor(collectButton::isShown);
        collectButton.performClick();
        CollectData screen = opened(main, CollectData.class);
        ListView list = screen.findViewById(R.id.list);
        // Two rows before the scan give a baseline: the later wait asks for the same two rows, so
        // a scan that added a row instead of counting into an existing one fails.
        waitFor(() -> list.getChildCount() == 2);

        collect(screen, "4600000000101", "4", false);
        // the reloaded list shows the count; its total replaces the server's message
        waitFor(() -> list.getChildCount() == 2 && shows(list.getChildAt(0), "скан 4 шт"));
        // The server's row for document 2001 and item 101 must hold 4; the 0 is the allowed
        // difference for the double comparison.
        assertEquals(4, row("2001", "101").collected, 0);

        // Tapping the first row opens the picture screen, where the GTD number is asked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShowImage picture = opened(screen, ShowImage.class);
        gtd(picture, "10702010/010125/0001234", "Номер ГТД сохранен");
        gtd(picture, "10702010/010125/0001235", "Номер ГТД сохранен"); // corrected on the same screen
        // Reading server.gtd under the server's lock keeps the check in step with the server
        // thread that writes it; the key joins item 101 and document 2001, and the second number
        // must have replaced the first.
        synchronized (server) {
            assertEquals("10702010/010125/0001235", server.gtd.get("101/2001"));
        }
        // The saved URL now points at port 1 of the local host, where nothing answers, so the next
        // save fails and its answer dialog must carry the exception's text.
        app.getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putString("url", "http://127.0.0.1:1/").commit();
        gtd(picture, "10702010/010125/0001236", "Exception");
    }

    /** Types the GTD number into the picture screen's question and waits for the answer that shows this text. */
    private void gtd(ShowImage picture, String number, String answer) {
        picture.findViewById(R.id.button3).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(number);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog must differ from the question itself, so only an answer opened after the
        // positive press counts; String.valueOf turns a missing message into "null" instead of a
        // null pointer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(answer));
    }

    /** Camera mode: the document looked up from the drawer item's screen, then its collect screen. */
    private CollectData cameraCollect(int item, Class<? extends Fragment> type, int lookup, int collect,
                                      String doc, String shown) {
        MainActivity main = mainScreen();
        View screen = screen(main, item, type);
        screen.findViewById(lookup).performClick();
        // The camera result goes to the main activity here, since the lookup button lives on its
        // fragment, while collect sends it to the collect screen.
        cameraScan(main, doc);
        View collectButton = screen.findViewById(collect);
        waitFor(collectButton::isShown);
        // The lookup screen must show the document's heading, for example "Возврат 4001", so a
        // wrong document fails here and not at the count.
        assertTrue(shows(screen, shown));
        collectButton.performClick();
        return opened(main, CollectData.class);
    }

    @Test
    public void returnIsCollectedByCameraScans() {
        // Returns use the same lookup and collect button ids as the income screen.
        CollectData screen = cameraCollect(R.id.ret, Return.class, R.id.getPrihodNum, R.id.collectPrihod,
                "4001", "Возврат 4001");
        collect(screen, "4600000000102", "1", true);
        waitFor(() -> shows(screen.findViewById(R.id.scanRes), "собрано 1 из 1"));
        assertEquals(1, row("4001", "102").collected, 0);
    }

    @Test
    public void inventoryDocumentIsCountedByCameraScans() {
        CollectData screen = cameraCollect(R.id.invent, Invent.class, R.id.getOrderNum, R.id.collectOrder,
                "3001", "Инвентаризация 3001");
        collect(screen, "4600000000102", "18", true);
        // Counting 18 of a listed 20 shows that a partial count is accepted and reported as
        // "собрано 18 из 20".
        waitFor(() -> shows(screen.findViewById(R.id.scanRes), "собрано 18 из 20"));
        assertEquals(18, row("3001", "102").collected, 0);
    }

    /** Move's "out" lookup of the document by the camera or the scanner's picker; its number and buttons show. */
    private void moveLookUp(MainActivity main, View move, String doc, boolean camera) {
        if (camera) {
            move.findViewById(R.id.getOrderNum).performClick();
            cameraScan(main, doc);
        } else {
            pickByScan(main, move.findViewById(R.id.getOrderNum), doc);
        }
        // The wait needs both the collect button and the heading with this document's number, so a
        // second lookup waits for its own answer and not the previous one.
        waitFor(() -> move.findViewById(R.id.collectOrder).isShown() && shows(move, "Перемещение " + doc));
        assertEquals(doc, ((TextView) move.findViewById(R.id.order_num)).getText().toString());
        assertTrue(move.findViewById(R.id.orderData).isShown() && move.findViewById(R.id.orderNedos).isShown());
    }

    @Test
    public void moveIsCollectedOut() {
        settings(1, "urovo");
        MainActivity main = mainScreen();
        View move = screen(main, R.id.move, Move.class);
        moveLookUp(main, move, "5001", false);
        move.findViewById(R.id.collectOrder).performClick();
        CollectData screen = opened(main, CollectData.class);
        // A scanner lookup of document 5001 leads to the outgoing collect action.
        assertEquals("collectMove", screen.getIntent().getStringExtra("action"));
        collect(screen, "4600000000101", "2", false);
        waitFor(() -> shows(screen.findViewById(R.id.scanRes), "собрано 2 из 2"));
        assertEquals(2, row("5001", "101").collected, 0);
    }

    @Test
    public void cameraFindsMovesAndAShippedOneFoundAsOutIsReceivedIn() {
        MainActivity main = mainScreen();
        View move = screen(main, R.id.move, Move.class);
        moveLookUp(main, move, "5001", true);
        // A second lookup on the same screen replaces 5001 with 5002; the action becomes
        // "collectMoveIn" and the count lands in the row's received field, not collected.
        moveLookUp(main, move, "5002", true);
        move.findViewById(R.id.collectOrder).performClick();
        CollectData screen = opened(main, CollectData.class);
        assertEquals("collectMoveIn", screen.getIntent().getStringExtra("action"));
        collect(screen, "4600000000102", "3", true);
        waitFor(() -> shows(screen.findViewById(R.id.scanRes), "собрано 3 из 3"));
        assertEquals(3, row("5002", "102").received, 0);
    }
}
