/*
 * Tests the scanner-mode working lists kept on the server: inventory ("inventt") and income
 * ("sell"). open shows CollectData from a fragment's button and waits for a known row. Scans add
 * rows, place pickers set places, and the send and clear buttons post or empty the list after a
 * confirmation. The checks read the screen's rows, the shown dialogs and toasts, and the server's
 * lists and stock, so every action is seen both on the device and on the server.
 */
package ru.elnobex.elnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.elnobex.elnobex.fragments.Invent;
import ru.elnobex.elnobex.fragments.Prihod;
import warehouse.WarehouseServer;

/** Jobs 14 and 18 (scanner mode): working lists, their place pickers and posting. */
@Config(qualifiers = "h1600dp") // a screen tall enough to show every row of the lists
public class ListTest extends AppTestBase {

    /** The list screens' "Отправить" and "Очистить" buttons. */
    private static final int SEND = R.id.clearPr, CLEAR = R.id.closePr;

    /**
     * Set by open and used by every helper, so open must run first in each test.
     */
    private CollectData screen;
    private ListView list;

    /** Opens the list screen from the fragment's button, as the user does in scanner mode. */
    private void open(int item, Class<? extends Fragment> type, int button, String shownArt) {
        settings(1, "urovo");
        MainActivity main = mainScreen();
        screen(main, item, type).findViewById(button).performClick();
        screen = opened(main, CollectData.class);
        list = screen.findViewById(R.id.list);
        // Waits on a row showing the given article, since the list arrives from the server after
        // the screen opens.
        waitFor(() -> row(shownArt) != null);
    }

    /** The shown list row of the item. */
    private View row(String art) {
        // Only rows the ListView has laid out are searched, which is why the tall-screen qualifier
        // is set; null means the article is not among them.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), art)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The place shown in the item's row. */
    private String place(String art) {
        // Throws if the row is missing, so callers wait for the row first.
        return ((TextView) row(art).findViewById(R.id.mestoNum)).getText().toString();
    }

    private void scan(String code, String qty) {
        urovoScan(code);
        quantity(screen, qty);
    }

    private static String dialogText() {
        // Returns an empty string when no dialog has shown, so callers can use equals and
        // startsWith without a null check.
        return dialog() == null ? "" : String.valueOf(shadowOf(dialog()).getMessage());
    }

    private List<WarehouseServer.Row> rows(String table) {
        synchronized (server) {
            // The copy is taken under the server's lock, so the test reads a snapshot while the
            // server's thread may still change the list; the key joins 5 and the table name.
            return new ArrayList<>(server.lists.get("5/" + table).rows);
        }
    }

    @Test
    public void inventoryListIsScannedPlacedAndPosted() {
        open(R.id.invent, Invent.class, R.id.nakopData, "ART-101");
        scan("4600000000103", "6");
        waitFor(() -> row("ART-103") != null);
        assertEquals("место не указано", place("ART-103"));

        // The new row's place picker takes PL0013, which the screen shows as A-03 and the server
        // stores as mesto "13" on the second row, after ART-101.
        pickByScan(screen, row("ART-103").findViewById(R.id.addPl), "PL0013");
        waitFor(() -> place("ART-103").equals("A-03"));
        assertEquals("13", rows("inventt").get(1).mesto);

        confirm(screen.findViewById(SEND));
        waitFor(() -> "инвентаризация проведена успешно".equals(ShadowToast.getTextOfLatestToast()));
        // After posting, stock holds each row's count at its place: 6 of item 103 at place 13 and
        // the 9 of item 101 at place 11, and the list is emptied.
        assertEquals(6, stock("103", "13"), 0);
        assertEquals(9, stock("101", "11"), 0);
        assertTrue(rows("inventt").isEmpty());
    }

    @Test
    public void inventoryPostingAnswersAreShownAndTheListEditedOrCleared() {
        open(R.id.invent, Invent.class, R.id.nakopData, "ART-101");
        EditText typed = row("ART-101").findViewById(R.id.inputSearch);
        typed.setText(""); // no quantity: not sent and not kept
        row("ART-101").findViewById(R.id.closePr).performClick();
        assertEquals("введите количество", String.valueOf(typed.getError()));
        settle();
        // Building the first row's view again makes the adapter read the row afresh; no dialog may
        // show, and the server still holds 9.
        list.getAdapter().getView(0, null, list);
        assertEquals("", dialogText());
        assertEquals(9, rows("inventt").get(0).qty, 0);
        ((EditText) row("ART-101").findViewById(R.id.inputSearch)).setText("1");
        row("ART-101").findViewById(R.id.closePr).performClick();
        waitFor(() -> dialogText().equals("Количество успешно обновлено!"));
        assertEquals(1, rows("inventt").get(0).qty, 0);

        confirm(screen.findViewById(SEND));
        // With ART-101 at 1, the server refuses the posting, and its message is shown as it came.
        waitFor(() -> dialogText().startsWith("Количество товара в брони превышает"));

        scan("4600000000103", "10");
        waitFor(() -> row("ART-103") != null);
        confirm(screen.findViewById(SEND));
        // The scanned ART-103 has no place, so posting is refused and both rows stay on the
        // server.
        waitFor(() -> dialogText().equals("Для проведения инвентаризации внесите места для всех товаров!"));
        assertEquals(2, rows("inventt").size());

        confirm(screen.findViewById(CLEAR));
        waitFor(() -> rows("inventt").isEmpty() && list.getChildCount() == 0);
    }

    @Test
    public void sellIsScannedPlacedAndMade() {
        open(R.id.income, Prihod.class, R.id.setPrihodNum, "ART-101");
        scan("4600000000102", "5");
        waitFor(() -> row("ART-102") != null);

        pickByScan(screen, screen.findViewById(R.id.mestoPr), "PL0012");
        // The place picked by scan shows its name in scanDisc and keeps its id in mestoId.
        assertEquals("место A-02", text(screen, R.id.scanDisc));
        assertEquals("12", text(screen, R.id.mestoId));

        confirm(screen.findViewById(SEND));
        waitFor(() -> "приход создан успешно".equals(ShadowToast.getTextOfLatestToast()));
        // Posting puts the 5 of item 102 and the listed ART-101 at place 12, giving 25 and 7
        // there; afterwards the place text is reset to "место ".
        assertEquals(25, stock("102", "12"), 0);
        assertEquals(7, stock("101", "12"), 0);
        assertTrue(rows("sell").isEmpty());
        assertEquals("место ", text(screen, R.id.scanDisc));
    }

    @Test
    public void sellNeedsAPlaceAndItsRowsAreDeletedOrCleared() {
        open(R.id.income, Prihod.class, R.id.setPrihodNum, "ART-101");
        // A plain click is enough here: with no place chosen, the refusal shows at once without a
        // confirmation, and the list keeps its one row.
        screen.findViewById(SEND).performClick();
        assertEquals("Для создания прихода внесите место!", dialogText());
        assertEquals(1, rows("sell").size());

        scan("4600000000102", "5");
        waitFor(() -> row("ART-102") != null);
        confirm(row("ART-101").findViewById(R.id.delPr));
        waitFor(() -> rows("sell").size() == 1 && row("ART-101") == null);
        // After ART-101 is deleted, the total counts only the 5 of ART-102.
        assertTrue(text(screen, R.id.scanRes).startsWith("итого: 5"));

        confirm(screen.findViewById(CLEAR));
        waitFor(() -> rows("sell").isEmpty() && list.getChildCount() == 0);
    }
}
