/*
 * Drives the shopping-list flow through Robolectric. Products reach the list either from the
 * results screen or through Engine.addProductToDB, and then ListPanel is built and its table,
 * dialogs and bottom row are read through Screen. Each check of stored state reads MySQLiteHelper
 * directly instead of the screen, so screen and database are verified separately.
 */
package com.brivelio.ptlp;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import database.MySQLiteHelper;

import java.util.List;

import logic.Engine;
import logic.lib.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListPanelTest {
	/**
	 * Dialog button ids for Screen.answer, which clicks getButton(id) on the latest dialog.
	 */
	private static final int YES = DialogInterface.BUTTON_POSITIVE;
	private static final int NO = DialogInterface.BUTTON_NEGATIVE;

	private static List<Product> saved() {
		return new MySQLiteHelper(RuntimeEnvironment.getApplication()).getAllProducts();
	}

	private static void save(String name, String link, String pricePerUnit, int count) {
		// Brand "Marca", an empty per-litre price and quantity "1 lt" are fixed, so list rows read
		// "name | Marca | 1 lt | Qtd: n | price ".
		new Engine().addProductToDB(RuntimeEnvironment.getApplication(), new Product(name, link, "Marca", pricePerUnit, "", "1 lt", count));
	}

	private static ListPanel list() {
		// setup() runs create, start and resume, so the table reflects the database at this
		// moment; products saved afterwards need a fresh list().
		return Robolectric.buildActivity(ListPanel.class).setup().get();
	}

	@Test
	public void addsAResultWithItsCount() throws Exception {
		Screen.useStores();
		// Searching "magro" with only the first store ticked yields a single product row.
		View row = Screen.row(ResultPanelTest.search("magro", true, false).findViewById(R.id.mainTable), "Leite Magro");
		row.performClick();
		assertEquals("1", Screen.field());
		Screen.answer("2", YES);
		assertEquals(1, saved().size());
		assertEquals("Leite Magro", saved().get(0).getName());
		assertEquals(2, saved().get(0).getNumberQty());
		// Adding 3 more with YES makes 2 + 3 = 5. An empty answer with YES and an answer of 4 with
		// NO both leave the count at 5.
		row.performClick();
		Screen.answer("3", YES);
		row.performClick();
		Screen.answer("", YES);
		row.performClick();
		Screen.answer("4", NO);
		assertEquals(1, saved().size());
		assertEquals(5, saved().get(0).getNumberQty());
	}

	@Test
	public void showsTheListPerStoreWithTotals() {
		List<String> empty = Screen.rows(list().findViewById(R.id.mainListTable));
		assertEquals("Lista de Compras", empty.get(0));
		assertTrue(empty.get(1).startsWith("Não tem produtos adicionados à lista."));

		save("Leite", "http://www.continente.pt/p?id=1", "0.69 €", 3);
		save("Arroz", "http://www.jumbo.pt/p?id=1", "1.49 €", 2);
		save("Azeite", "http://www.jumbo.pt/p?id=2", "5.49 €", 1);
		ListPanel panel = list();
		List<String> rows = Screen.rows(panel.findViewById(R.id.mainListTable));
		// 8 rows: a title, then for each store a heading, one row per product and a total. Stores
		// come in a fixed order rather than save order, so the Arroz and Azeite store precedes the
		// Leite store that was saved first.
		assertEquals(8, rows.size());
		assertEquals("Jumbo", rows.get(1));
		assertEquals("Arroz | Marca | 1 lt | Qtd: 2 | 1.49 € ", rows.get(2));
		assertEquals("Azeite | Marca | 1 lt | Qtd: 1 | 5.49 € ", rows.get(3));
		// A total is unit price times count, summed over the store: 1.49 × 2 + 5.49 × 1 = 8.47,
		// and 0.69 × 3 = 2.07.
		assertEquals("Total (un): 8.47 € | Apagar Todos", rows.get(4));
		assertEquals("Continente", rows.get(5));
		assertEquals("Leite | Marca | 1 lt | Qtd: 3 | 0.69 € ", rows.get(6));
		assertEquals("Total (un): 2.07 € | Apagar Todos", rows.get(7));
		assertEquals("Jumbo: 8.47 €    | Continente: 2.07 €   ", Screen.text(panel.findViewById(R.id.bottomRow)));
	}

	@Test
	public void removesUnitsOfAProduct() {
		save("Leite", "http://www.continente.pt/p?id=1", "0.69 €", 3);
		ListPanel panel = list();
		View table = panel.findViewById(R.id.mainListTable);
		Screen.row(table, "Qtd: 3").performClick();
		assertEquals("3", Screen.field());
		// An empty answer leaves the count at 3. Removing 1 stores 2, and the bottom row then
		// shows 0.69 × 2 = 1.38, with 0 for the store that has no products.
		Screen.answer("", YES);
		assertEquals(3, saved().get(0).getNumberQty());
		Screen.row(table, "Qtd: 3").performClick();
		Screen.answer("1", YES);
		assertEquals(2, saved().get(0).getNumberQty());
		assertTrue(Screen.text(table).contains("Qtd: 2"));
		assertEquals("Jumbo: 0 €    | Continente: 1.38 €   ", Screen.text(panel.findViewById(R.id.bottomRow)));

		Screen.row(table, "Qtd: 2").performClick();
		// null types nothing, so the field keeps its prefilled 2. Removing 2 reaches 0, which
		// deletes the row and brings back the empty-list message.
		Screen.answer(null, YES);
		assertTrue(saved().isEmpty());
		assertTrue(Screen.rows(table).get(1).startsWith("Não tem produtos adicionados à lista."));
	}

	@Test
	public void removesAllOfAStoreAndLeaves() {
		save("Leite", "http://www.continente.pt/p?id=1", "0.69 €", 3);
		save("Arroz", "http://www.jumbo.pt/p?id=1", "1.49 €", 2);
		ListPanel panel = list();
		View jumboTotal = Screen.row(panel.findViewById(R.id.mainListTable), "Total (un): 2.98 €");
		View removeAll = ((ViewGroup) ((ViewGroup) jumboTotal).getChildAt(0)).getChildAt(1);
		removeAll.performClick();
		// NO keeps both products. YES then removes only the links of this store, which leaves
		// Leite.
		Screen.answer(null, NO);
		assertEquals(2, saved().size());
		removeAll.performClick();
		Screen.answer(null, YES);
		assertEquals(1, saved().size());
		assertEquals("Leite", saved().get(0).getName());
		assertEquals("Jumbo: 0 €    | Continente: 2.07 €   ", Screen.text(panel.findViewById(R.id.bottomRow)));

		panel.onBackPressed();
		assertTrue(panel.isFinishing());
	}
}
