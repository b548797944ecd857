package ru.elnobex.elnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import ru.elnobex.elnobex.res.ErrActivity;

/** The rules the order jobs rest on: error screen, quantity by prec, list search, camera collection. */
public class CollectRulesTest extends AppTestBase {

    @Test
    public void unknownItemOpensTheErrorScreenWithTheServersMessage() {
        CollectData collect = collectScreen("1001");
        urovoScan("0000000000000");
        ErrActivity error = next(collect, ErrActivity.class);
        assertTrue(shows(error.getWindow().getDecorView(), "Товар не найден"));
        settle(); // the list reload ends before the server stops
    }

    @Test
    public void unknownOrderOpensTheErrorScreenWithTheServersMessage() {
        MainActivity main = mainScreen();
        View order = lookUpByCamera(main, "999");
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
        QtyActivity whole = next(collect, QtyActivity.class);
        EditText qty = whole.findViewById(R.id.qty);
        assertEquals("1", qty.getText().toString());
        qty.setText("4");
        whole.findViewById(R.id.button2).performClick();
        returnResult(collect, whole);
        waitFor(() -> row("1002", "103").collected == 4);
        // item 104: prec 2, a third decimal is refused
        urovoScan("4600000000104");
        QtyActivity decimal = next(collect, QtyActivity.class);
        EditText kg = decimal.findViewById(R.id.qty);
        assertEquals("1.0", kg.getText().toString());
        kg.setText("1.25");
        kg.getText().append("5");
        assertEquals("1.25", kg.getText().toString());
        decimal.findViewById(R.id.button2).performClick();
        returnResult(collect, decimal);
        waitFor(() -> row("1002", "104").collected == 1.25);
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
        View order = lookUpByCamera(main, "1001");
        waitFor(() -> order.findViewById(R.id.collectOrder).isShown());
        settle(); // lets the lookup's follow-up request finish
        order.findViewById(R.id.collectOrder).performClick();
        CollectData collect = opened(main, CollectData.class);
        collect.findViewById(R.id.startScan).performClick();
        cameraScan(collect, "4600000000101");
        QtyActivity qty = next(collect, QtyActivity.class);
        qty.findViewById(R.id.button2).performClick();
        returnResult(collect, qty);
        waitFor(() -> row("1001", "101").collected == 1);
        settle();
        assertEquals("ART-101: +1 шт, собрано 1 из 3", text(collect, R.id.scanRes));
    }
}
