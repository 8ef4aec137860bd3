/*
 * Runs ResultPanel against the HTTP server that Screen routes the JVM's proxy to, then reads its
 * table rows and bold spans. Each store shows a heading followed by product rows, a no-result
 * message or an error message. The last two tests aim the proxy at a port with no server, or at
 * one that never answers, to reach the error row and the timeout path.
 */
package com.brivelio.ptlp;

import android.content.Intent;
import android.view.View;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResultPanelTest {

	/** ResultPanel started with the intent that MainActivity sends. */
	static ResultPanel search(String text, boolean jumbo, boolean continente) {
		// Uses the same extras the launcher sends. setup() runs the search before returning, so
		// the table is filled when the activity is handed back.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultPanel.class)
				.putExtra("com.brivelio.ptlp.MESSAGE", text).putExtra("jumbo", jumbo).putExtra("continente", continente);
		return Robolectric.buildActivity(ResultPanel.class, intent).setup().get();
	}

	@Test
	public void showsBothStoresWithTheCheapestHighlighted() throws Exception {
		Screen.useStores();
		View table = search("leite", true, true).findViewById(R.id.mainTable);
		List<String> rows = Screen.rows(table);
		// 10 rows: a heading plus four products whose names contain "leite" for each store; the
		// rice and the olive oil don't match.
		assertEquals(10, rows.size());
		assertEquals("Jumbo", rows.get(0));
		assertEquals("Leite Meio Gordo | Mimosa | 1 lt | 0.79 € € 0.79/lt", rows.get(1));
		assertEquals("Continente", rows.get(5));
		assertTrue(rows.get(6).startsWith("Leite de Cabra | Continente"));
		// neither the first product nor one without a price is the cheapest
		assertEquals("", Screen.bold(Screen.row(table, "0.79 €")) + Screen.bold(Screen.row(table, "Royal")) + Screen.bold(Screen.row(table, "Cabra")));
		// The bold text per store is its lowest per-litre price and its lowest unit price: in the
		// first store 0.75/lt (Agros) and 0.65 € (Ucal), in the second 0.55 € (200 ml) and 0.65/lt
		// (Pack).
		assertEquals("€ 0.75/lt", Screen.bold(Screen.row(table, "Agros")));
		assertEquals("0.65 €", Screen.bold(Screen.row(table, "Ucal")));
		assertEquals("0.55 €", Screen.bold(Screen.row(table, "200 ml")));
		assertEquals("€ 0.65/lt", Screen.bold(Screen.row(table, "Leite Magro Pack")));
	}

	@Test
	public void searchesOnlyTheTickedStores() throws Exception {
		Screen.useStores();
		List<String> rows = Screen.rows(search("magro", true, false).findViewById(R.id.mainTable));
		// Only the first store is searched, so there is no second heading, and "magro" matches one
		// product there.
		assertEquals(2, rows.size());
		assertEquals("Jumbo", rows.get(0));
		assertTrue(rows.get(1).startsWith("Leite Magro | Agros"));
	}

	@Test
	public void showsNoProductsPerStore() throws Exception {
		Screen.useStores();
		List<String> rows = Screen.rows(search("caviar", true, true).findViewById(R.id.mainTable));
		// Each store shows a heading and a single message row when nothing matches.
		assertEquals(4, rows.size());
		assertTrue(rows.get(1).startsWith("Não foram encontrados produtos."));
		assertTrue(rows.get(3).startsWith("Não foram encontrados produtos."));
	}

	@Test
	public void showsAnErrorForAStoreThatCantBeReached() throws Exception {
		int port;
		// The socket is opened on port 0 and closed again, which yields a free port with nothing
		// listening. Connections through that proxy are refused, and the panel shows an error row
		// for each store.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Screen.proxy(port);
		List<String> rows = Screen.rows(search("leite", true, true).findViewById(R.id.mainTable));
		assertEquals(4, rows.size());
		assertTrue(rows.get(1).startsWith("Houve erro durante a pesquisa."));
		assertTrue(rows.get(3).startsWith("Houve erro durante a pesquisa."));
	}

	@Test
	public void closesAfterThirtySecondsWithoutAnswer() throws Exception {
		// The socket stays open but never accepts, so connections get no reply; the panel shows
		// the timeout toast and finishes.
		try (ServerSocket silent = new ServerSocket(0)) {
			Screen.proxy(silent.getLocalPort());
			ResultPanel panel = search("leite", true, true);
			assertEquals("Tempo excedido. Ligação lenta. Tente mais tarde.", ShadowToast.getTextOfLatestToast());
			assertTrue(panel.isFinishing());
		}
	}
}
