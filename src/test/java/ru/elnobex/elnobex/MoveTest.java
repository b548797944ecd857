/*
 * Drives the Move screen's free-move and between-warehouses flows in scanner mode against the
 * test's warehouse server. It then checks both the screen and the server's stock and stored move
 * lists. Each test opens the list screen through moveScreen and fills it with scans, typed
 * quantities and pickers. It then commits or clears the list with a confirmed button and asserts
 * on labels, dialogs and per-place stock. Rows are built straight from the list's adapter by row,
 * so their text can be read without layout, and server collections are only touched under the
 * server's lock.
 */
package ru.elnobex.elnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import ru.elnobex.elnobex.fragments.Move;
import warehouse.WarehouseServer;

/** Jobs 16 (free move, MoveM) and 17 (move between warehouses, MoveMSort), scanner mode. */
public class MoveTest extends AppTestBase {

    /** Opens the list screen with the Move screen's button and waits for its list. */
    private CollectData moveScreen(int button) {
        // Selects scanner mode with the urovo scanner type, which the urovoScan calls in these
        // tests depend on.
        settings(1, "urovo");
        MainActivity main = mainScreen();
        screen(main, R.id.move, Move.class).findViewById(button).performClick();
        CollectData screen = opened(main, CollectData.class);
        // The adapter is set only after the screen's first load, so no test may read rows before
        // this wait returns.
        waitFor(() -> list(screen).getAdapter() != null && list(screen).isShown());
        return screen;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.list);
    }

    /**
     * The button opens a second CollectData as a picker. Text typed into its box narrows the
     * choice to the full name. The result is handed back to the calling screen only once the
     * picker is finishing, so the last two steps must stay in this order.
     */
    private void pickByName(Activity screen, View button, String typed, String name, int box) {
        button.performClick();
        CollectData picker = opened(screen, CollectData.class);
        choose(picker.findViewById(box), typed, name);
        waitFor(picker::isFinishing);
        returnResult(screen, picker);
    }

    /** The list's row of this item, as the list draws it. */
    private static View row(ListView list, String art) {
        // Each position is drawn into a fresh view (null convertView), so its text comes only from
        // that position's data. If no title matches, the AssertionError names the article and
        // fails the test.
        for (int i = 0; i < list.getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.title)).getText().toString().equals(art)) {
                return v;
            }
        }
        throw new AssertionError("no row " + art);
    }

    private static String title() {
        // Title of the dialog shown now, read through Robolectric's shadow; it serves both as an
        // assertion and as a waitFor condition.
        return shadowOf(dialog()).getTitle().toString();
    }

    private WarehouseServer.WorkList movem() {
        // The server's stored free-move list, whose rows and source place the screen keeps in step
        // with its own.
        return server.lists.get("5/movem");
    }

    @Test
    public void freeMoveScansEditsPicksPlacesAndMovesTheList() {
        // Worked example: scanning ART-101 with quantity 3 adds a second row, and ART-102's row is
        // edited to 2, so the total reads 3 + 2 = 5.
        CollectData screen = moveScreen(R.id.setMoveNum);
        urovoScan("4600000000101");
        quantity(screen, "3");
        waitFor(() -> list(screen).isShown() && list(screen).getCount() == 2);
        View row = row(list(screen), "ART-102");
        ((EditText) row.findViewById(R.id.inputSearch)).setText("2");
        // The row's button commits the typed 2; the total line below is the only sign that the
        // edit was taken.
        row.findViewById(R.id.closePr).performClick();
        waitFor(() -> text(screen, R.id.scanRes).equals("итого: 5,00 шт"));
        // PL0012 resolves to place A-02 and PL0014 to B-01, as the two labels checked next show.
        pickByScan(screen, screen.findViewById(R.id.mestoPr), "PL0012");
        pickByScan(screen, screen.findViewById(R.id.mestoNa), "PL0014");
        assertEquals("место с A-02", text(screen, R.id.scanDisc));
        assertEquals("место на B-01", text(screen, R.id.mestoId));
        // The move runs only after confirmation. ART-102 had 20 on A-02, so moving 2 leaves 18
        // there and puts 2 on B-01, while ART-101's 3 land on B-01 too.
        confirm(screen.findViewById(R.id.clearPr));
        waitFor(() -> list(screen).getCount() == 0);
        assertEquals(3, stock("101", "14"), 0);
        assertEquals(2, stock("102", "14"), 0);
        assertEquals(18, stock("102", "12"), 0);
        // After a successful move the destination label falls back to its bare prefix while the
        // list empties.
        assertEquals("место на ", text(screen, R.id.mestoId));
    }

    @Test
    public void clearEmptiesTheFreeMoveList() {
        // Server collections are edited under the server's monitor, the same lock every test takes
        // before touching them.
        synchronized (server) {
            server.stock.removeIf(s -> s.item.equals("103")); // an item on no place
        }
        CollectData screen = moveScreen(R.id.setMoveNum);
        urovoScan("4600000000103");
        quantity(screen, "1");
        waitFor(() -> list(screen).isShown() && list(screen).getCount() == 2);
        // A row drawn again for the item on no place (as on scrolling) shows no places.
        View reused = row(list(screen), "ART-102");
        assertEquals("A-02: 20", ((TextView) reused.findViewById(R.id.qtyCollectPl)).getText().toString());
        // Every position is drawn into one reused view, as happens on scrolling. When it holds
        // ART-103, the place text left over from ART-102 must be cleared rather than kept.
        for (int i = 0; i < list(screen).getCount(); i++) {
            list(screen).getAdapter().getView(i, reused, list(screen));
            if (((TextView) reused.findViewById(R.id.title)).getText().toString().equals("ART-103")) {
                assertEquals("", ((TextView) reused.findViewById(R.id.qtyCollectPl)).getText().toString());
            }
        }
        pickByScan(screen, screen.findViewById(R.id.mestoPr), "PL0013");
        // Confirming the close button empties the list on screen and in the server's list, and
        // resets the chosen source place on both sides.
        confirm(screen.findViewById(R.id.closePr));
        waitFor(() -> list(screen).getCount() == 0);
        assertTrue(movem().rows.isEmpty());
        assertEquals("место с ", text(screen, R.id.scanDisc));
        assertEquals("", movem().mestoS);
    }

    @Test
    public void makeMoveNeedsTheDestinationPlace() {
        CollectData screen = moveScreen(R.id.setMoveNum);
        pickByScan(screen, screen.findViewById(R.id.mestoPr), "PL0012");
        // Clicked with no confirm step: with only the source chosen, the click raises a dialog,
        // and the server's list keeps its single row and source A-02.
        screen.findViewById(R.id.clearPr).performClick();
        settle();
        assertEquals("Необходимо место", title());
        assertEquals(1, movem().rows.size());
        assertEquals("A-02", movem().mestoS);
    }

    @Test
    public void refusedMoveShowsTheServersMessage() {
        CollectData screen = moveScreen(R.id.setMoveNum);
        // Source A-01 (PL0011) holds too little ART-102, so the server refuses, and its message
        // becomes the dialog text.
        pickByScan(screen, screen.findViewById(R.id.mestoPr), "PL0011");
        pickByScan(screen, screen.findViewById(R.id.mestoNa), "PL0014");
        confirm(screen.findViewById(R.id.clearPr));
        waitFor(() -> title().equals("Ошибка создания перемещения"));
        assertEquals("Недостаточно ART-102 на месте A-01", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void moveBetweenWarehousesPicksWarehousesItemAndRowPlaces() {
        // Worked example: ART-101 with quantity 4 goes from A-01 to C-01 (PL0021), leaving 6 of
        // its 10 on A-01, while the list's other row, ART-103, ends with 2 on place 22.
        CollectData screen = moveScreen(R.id.setMoveNumSort);
        pickByName(screen, screen.findViewById(R.id.mestoPr), "Осн", "Основной склад", R.id.mesta);
        pickByName(screen, screen.findViewById(R.id.mestoNa), "Скл", "Склад №2", R.id.mesta);
        // The list is shown once both warehouses are chosen, before the item picker is used.
        waitFor(() -> list(screen).isShown());
        assertEquals("склад с Основной склад", text(screen, R.id.scanDisc));
        assertEquals("склад на Склад №2", text(screen, R.id.mestoId));
        pickByName(screen, screen.findViewById(R.id.chooseIt), "ART-101", "ART-101 Болт М8", R.id.items);
        quantity(screen, "4");
        waitFor(() -> list(screen).isShown() && list(screen).getCount() == 2);
        View row = row(list(screen), "ART-101");
        row(list(screen), "ART-103"); // another row drawn after it; the picker offers ART-101's places
        pickByName(screen, row.findViewById(R.id.addPlTake), "A-0", "A-01", R.id.mesta);
        pickByScan(screen, row.findViewById(R.id.addPlPut), "PL0021");
        // The row is fetched again after the picks, because the view taken earlier was built
        // before the places were set.
        row = row(list(screen), "ART-101");
        assertEquals("A-01", ((TextView) row.findViewById(R.id.mestoNum)).getText());
        assertEquals("C-01", ((TextView) row.findViewById(R.id.mestoNumPut)).getText());
        confirm(screen.findViewById(R.id.clearPr));
        waitFor(() -> list(screen).getCount() == 0);
        assertEquals(4, stock("101", "21"), 0);
        assertEquals(6, stock("101", "11"), 0);
        assertEquals(2, stock("103", "22"), 0);
        assertEquals("склад на ", text(screen, R.id.mestoId));
    }

    @Test
    public void moveBetweenWarehousesRefusesAPlaceOutsideTheDestinationThenClears() {
        CollectData screen = moveScreen(R.id.setMoveNumSort);
        // Only the destination is chosen, and it is the main warehouse, where the list's place
        // C-02 does not lie, so creating the move fails. The confirmed close button then clears
        // the list anyway, emptying the server's stored list too.
        pickByName(screen, screen.findViewById(R.id.mestoNa), "Осн", "Основной склад", R.id.mesta);
        confirm(screen.findViewById(R.id.clearPr));
        waitFor(() -> title().equals("Ошибка создания перемещения"));
        assertEquals("Место C-02 не на складе Основной склад", shadowOf(dialog()).getMessage().toString());
        confirm(screen.findViewById(R.id.closePr));
        waitFor(() -> list(screen).getCount() == 0);
        assertTrue(server.lists.get("5/movemsort").rows.isEmpty());
        assertEquals("склад на ", text(screen, R.id.mestoId));
    }
}
