/*
 * Covers binding a barcode to an item and showing item info, both through CollectData and camera
 * scans. bind picks the item from the autocomplete suggestions on the barcode screen, which opens
 * CollectData for that item. The camera scan is then sent there, and the result comes back either
 * in the screen's text or as a started SucActivity or ErrActivity.
 */
package ru.elnobex.elnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import ru.elnobex.elnobex.adapters.SuggestionAdapter;
import ru.elnobex.elnobex.fragments.Info;
import ru.elnobex.elnobex.fragments.ShCode;
import ru.elnobex.elnobex.res.ErrActivity;
import ru.elnobex.elnobex.res.SucActivity;

/** Jobs 19 (bind a barcode to an item) and 20 (item info). */
public class ItemTest extends AppTestBase {

    /** Picks item 103 through the suggestions and scans the barcode with the camera. */
    private CollectData bind(MainActivity main, String barcode) {
        View shcode = screen(main, R.id.barcode, ShCode.class);
        AutoCompleteTextView box = shcode.findViewById(R.id.it_art);
        SuggestionAdapter adapter = (SuggestionAdapter) box.getAdapter();
        box.requestFocus();
        box.setText("ART-103");
        waitFor(() -> adapter.getAllUpdatedSuggestion().size() == 1); // the typed text's, not the first unfiltered ones
        box.showDropDown();
        // A tap on the first row of the shown dropdown.
        ListView rows = ReflectionHelpers.<ListPopupWindow>getField(box, "mPopup").getListView();
        shadowOf(main.getMainLooper()).idle();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Once the picked row is taken, the label shows the article and name of item 103.
        assertEquals("ART-103 Шайба 8", text(main, R.id.it_art_lbl));
        CollectData collect = opened(main, CollectData.class);
        collect.findViewById(R.id.startScan).performClick();
        cameraScan(collect, barcode);
        return collect;
    }

    @Test
    public void pickedItemGetsTheScannedBarcode() {
        MainActivity main = mainScreen();
        CollectData collect = bind(main, "4600000000999");
        assertEquals("считывание ШК для 103", collect.getTitle().toString());
        // The success screen is started from the scan's answer, so the test waits until a start is
        // queued before taking it.
        waitFor(() -> shadowOf(collect).peekNextStartedActivity() != null);
        Intent done = shadowOf(collect).getNextStartedActivity();
        assertEquals(SucActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("ШК 4600000000999 привязан к товару ART-103", done.getStringExtra("mes"));
        synchronized (server) {
            // The server's item 103 is read under its lock and must now list the scanned barcode.
            assertTrue(server.items.get("103").barcodes().contains("4600000000999"));
        }
    }

    @Test
    public void scannedItemsInfoIsShown() {
        MainActivity main = mainScreen();
        screen(main, R.id.info, Info.class).findViewById(R.id.getItId).performClick();
        CollectData collect = opened(main, CollectData.class);
        assertEquals("считывание ШК для получения инфо", collect.getTitle().toString());
        collect.findViewById(R.id.startScan).performClick();
        cameraScan(collect, "4600000000101");
        // The info text arrives from the server, so the test waits until it starts with the
        // scanned item's article.
        waitFor(() -> text(collect, R.id.scanRes).startsWith("ART-101"));
        assertTrue(text(collect, R.id.scanRes).contains("основное место: A-01"));
        assertTrue(collect.findViewById(R.id.scanRes).isShown());
        // With the server out of reach the failure is shown.
        app.getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putString("url", "http://127.0.0.1:1/").commit();
        collect.findViewById(R.id.startScan).performClick();
        cameraScan(collect, "4600000000102");
        ErrActivity failed = next(collect, ErrActivity.class);
        // The earlier result stays in scanRes after the failure, so the failed lookup shows only
        // in ErrActivity's "mes" text.
        assertTrue(text(collect, R.id.scanRes).startsWith("ART-101"));
        assertTrue(failed.getIntent().getStringExtra("mes").contains("Exception"));
    }
}
