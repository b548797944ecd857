/*
 * Tests the place drawer screens in scanner mode: place info, binding and unbinding an item's
 * places, putting stock on a place, moving between places, unpacking and DPD parcel collection. A
 * test's first drawer or placeAction call builds the main screen once and keeps it in main. Later
 * calls reuse that screen and its chosen warehouse. Each flow is a chain of urovo scans and typed
 * quantities, each awaited on the screen's answer line. Every test ends by reading the server's
 * items, stock, parcels or DPD rows to prove the change reached it.
 */
package ru.elnobex.elnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import ru.elnobex.elnobex.fragments.DPD;
import ru.elnobex.elnobex.fragments.Place;
import ru.elnobex.elnobex.fragments.Raspak;
import ru.elnobex.elnobex.res.SucActivity;
import warehouse.WarehouseServer;

/** Jobs 21 (place info), 22 (place management), 23 (unpack) and 24 (DPD collection), scanner mode. */
public class PlaceTest extends AppTestBase {

    /**
     * Null at the start of each test, since JUnit builds a new instance per test; set by the first
     * drawer call and shared by the helpers after that.
     */
    private MainActivity main;

    /** The main screen in scanner mode, showing the drawer item's screen of this type; returns its view. */
    private View drawer(int item, Class<? extends Fragment> type) {
        // Only the first call switches to scanner mode and opens the main screen; later calls just
        // show another drawer item on it.
        if (main == null) {
            settings(1, "urovo");
            main = mainScreen();
        }
        return screen(main, item, type);
    }

    /** A scan, then the wait for the server's answer on the screen. */
    private void scan(Activity screen, String code, String answer) {
        urovoScan(code);
        // Waits on a fragment of the answer, not the whole line, so prompts can be matched by
        // their start or by a key word.
        waitFor(() -> text(screen, R.id.scanRes).contains(answer));
    }

    private static boolean says(Activity a, String part) {
        return shows(a.getWindow().getDecorView(), part);
    }

    /** The Place screen with warehouse 1 chosen; the button opens its action on a new screen. */
    private CollectData placeAction(int button) {
        // The warehouse is chosen only when main is still null, that is, on a test's first action.
        // Later calls keep that choice, and the button is then taken from the Place fragment
        // already shown.
        if (main == null) {
            choose(drawer(R.id.place, Place.class).findViewById(R.id.sklads), "Осн", "Основной склад");
        }
        View b = fragment(main, Place.class).getView().findViewById(button);
        // The action button must be visible before the click, which holds only in scanner mode
        // once a warehouse is chosen.
        assertTrue(b.isShown());
        b.performClick();
        return opened(main, CollectData.class);
    }

    /** One place-binding chain: item, then place; the server's answer on its own screen. */
    private <T extends Activity> T bind(int button, String item, String place, Class<T> answer) {
        CollectData screen = placeAction(button);
        // The item scan must be answered with a place prompt first; a place scanned before that
        // answer would not be paired with the item.
        scan(screen, item, "отсканируйте");
        urovoScan(place);
        return next(screen, answer);
    }

    @Test
    public void placeInfoShowsThePlaceAndItsContents() {
        View place = drawer(R.id.place, Place.class);
        assertFalse(place.findViewById(R.id.mestoInfo).isShown());
        choose(place.findViewById(R.id.sklads), "Осн", "Основной склад");
        place.findViewById(R.id.mestoInfo).performClick();
        CollectData screen = opened(main, CollectData.class);
        scan(screen, "PL0012", "Место A-02 (Основной склад): позиций 2");
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2 && list.isShown());
        assertTrue(shows(list, "ART-101"));
        assertTrue(shows(list, "ART-102"));
    }

    @Test
    public void cameraModeHidesThePlaceButtonsThatNeedTheScanner() {
        View place = screen(mainScreen(), R.id.place, Place.class);
        for (int id : new int[]{R.id.addOsnPl, R.id.addPl, R.id.delOsnPl, R.id.delPl, R.id.addOsnPlMv, R.id.itPlMv}) {
            assertFalse(place.findViewById(id).isShown());
        }
        assertTrue(place.findViewById(R.id.sklads).isShown());
    }

    @Test
    public void placeButtonsBindAndUnbindPlacesOfItems() {
        // Item 103 gets main place A-03 and extra place B-01, while item 101 loses main place A-01
        // and extra place A-02. The server checks below read exactly these four changes.
        assertTrue(says(bind(R.id.addOsnPl, "4600000000103", "PL0013", SucActivity.class), "основное место A-03"));
        assertTrue(says(bind(R.id.addPl, "4600000000103", "PL0014", SucActivity.class), "добавлено место B-01"));
        bind(R.id.delOsnPl, "4600000000101", "PL0011", SucActivity.class);
        bind(R.id.delPl, "4600000000101", "PL0012", SucActivity.class);
        WarehouseServer.Item it103 = server.items.get("103");
        WarehouseServer.Item it101 = server.items.get("101");
        // Main places are keyed by warehouse id, so warehouse 1's main place for item 103 is place
        // 13.
        assertEquals("13", it103.mainPlaces().get("1"));
        assertTrue(it103.extraPlaces().contains("14"));
        assertTrue(it101.mainPlaces().isEmpty());
        assertTrue(it101.extraPlaces().isEmpty());
    }

    @Test
    public void putOnPlaceStoresTheQuantityAndBatch() {
        CollectData screen = placeAction(R.id.addOsnPlMv);
        scan(screen, "4600000000103", "отсканируйте место размещения");
        urovoScan("PL0014");
        QtyActivityPart qty = next(screen, QtyActivityPart.class);
        EditText typed = qty.findViewById(R.id.qty);
        typed.setText("");
        // An empty quantity leaves the screen open with an error on the field; only then are 4 and
        // batch P9 typed.
        qty.findViewById(R.id.button2).performClick(); // no quantity typed: the screen stays
        assertFalse(qty.isFinishing());
        assertEquals("введите количество", String.valueOf(typed.getError()));
        typed.setText("4");
        ((EditText) qty.findViewById(R.id.part)).setText("P9");
        qty.findViewById(R.id.button2).performClick();
        returnResult(screen, qty);
        assertTrue(says(next(screen, SucActivity.class), "Размещено 4 шт ART-103 на месте B-01"));
        // Stock is looked up per item, place and batch, so the 4 must sit on place 14 under batch
        // P9.
        assertEquals(4, stock("103", "14", "P9"), 0);
    }

    /** The move-between-places screen with its list of what lies where. */
    private CollectData movePlaces() {
        CollectData screen = placeAction(R.id.itPlMv);
        ListView list = screen.findViewById(R.id.list);
        // Five rows are the places and items listed before any scan; the move flow starts only
        // once they are in.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 5);
        return screen;
    }

    @Test
    public void moveBetweenPlacesTakesFromOneAndPutsOnAnother() {
        CollectData screen = movePlaces();
        scan(screen, "4600000000101", "отсканируйте место, откуда перемещать");
        urovoScan("PL0011");
        // The quantity screen asks for amount and batch together, here 3 of batch P1.
        quantity(screen, QtyActivityPart.class, "3", "P1");
        waitFor(() -> text(screen, R.id.scanRes).contains("Отсканируйте место, куда положить"));
        // The chosen quantity stays on screen while the destination is awaited.
        assertEquals("3", text(screen, R.id.qty));
        urovoScan("PL0013");
        assertTrue(says(next(screen, SucActivity.class), "Перемещено 3 шт ART-101: A-01 -> A-03"));
        // Worked example: A-01 held 10 of ART-101 in batch P1, so moving 3 leaves 10 - 3 = 7 there
        // and 3 on A-03.
        assertEquals(7, stock("101", "11", "P1"), 0);
        assertEquals(3, stock("101", "13", "P1"), 0);
    }

    @Test
    public void unpackAddsTheQuantityOnTheItemsPlaceAndRaspakHidesPlace() {
        drawer(R.id.place, Place.class);
        View ras = drawer(R.id.raspak, Raspak.class);
        // Opening Raspak hides the Place fragment instead of stacking both visible.
        assertTrue(fragment(main, Place.class).isHidden());
        assertFalse(fragment(main, Raspak.class).isHidden());
        choose(ras.findViewById(R.id.sklads), "Осн", "Основной склад");
        // Choosing the warehouse stores its id 1 under skladVal in the setup preferences.
        assertEquals("1", app.getSharedPreferences("setup", Context.MODE_PRIVATE).getString("skladVal", ""));
        ras.findViewById(R.id.addOsnPl).performClick();
        CollectData screen = opened(main, CollectData.class);
        urovoScan("4600000000102");
        quantity(screen, "5");
        waitFor(() -> text(screen, R.id.scanRes).contains("Распаковано 5 шт ART-102 на место A-02"));
        // Worked example: A-02 held 20 of ART-102, so unpacking 5 gives 25, under the empty batch.
        assertEquals(25, stock("102", "12", ""), 0);
        // the next scan on the same screen is sent for the same warehouse
        urovoScan("4600000000103");
        quantity(screen, "2");
        waitFor(() -> text(screen, R.id.scanRes).contains("Распаковано 2 шт ART-103 на место A-01"));
        // ART-103 lands on A-01, its own place, with the warehouse kept from the first choice.
        assertEquals(2, stock("103", "11", ""), 0);
    }

    @Test
    public void dpdCollectionPacksParcelsAndPutsThemOnAPlace() {
        drawer(R.id.place, Place.class);
        View dpd = drawer(R.id.dpd, DPD.class);
        assertTrue(fragment(main, Place.class).isHidden());
        choose(dpd.findViewById(R.id.sklads), "Лен", "ПВЗ DPD Ленина 1");
        dpd.findViewById(R.id.addOsnPl).performClick();
        CollectData screen = opened(main, CollectData.class);
        ListView list = screen.findViewById(R.id.list);
        // The pick point's list shows its two rows to collect before any scan.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        scan(screen, "4600000000101", "ART-101: 2 шт. Отсканируйте посылку");
        // The item id field holds the pending item and amount until a parcel is scanned.
        assertEquals("101_2", text(screen, R.id.itemId));
        // the parcel is packed, the list reloads and shows its total again
        scan(screen, "PARCEL1", "итого");
        // Once the parcel is packed, the pending item is cleared, so the next scan starts a new
        // item.
        assertEquals("", text(screen, R.id.itemId));
        scan(screen, "4600000000103", "ART-103: 3 шт");
        scan(screen, "PARCEL2", "Всё собрано для ПВЗ DPD Ленина 1");
        // After collection a place scan, then a parcel scan, puts that parcel on the place; the
        // server records PARCEL1 on place 14.
        scan(screen, "PL0014", "Место B-01: отсканируйте посылку");
        scan(screen, "PARCEL1", "Посылка PARCEL1 на месте B-01");
        assertEquals("14", server.parcels.get("PARCEL1"));
        // Every DPD row of MP1 must end fully collected, collected equal to qty.
        for (WarehouseServer.Row r : server.dpd.get("MP1")) {
            assertEquals(r.qty, r.collected, 0);
        }
    }
}
