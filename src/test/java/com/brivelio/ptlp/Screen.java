/*
 * Helpers shared by the tests and StartApp. useStores and proxy route the JVM's HTTP through a
 * local server via system properties, while rows, row, text and bold flatten a table's view tree
 * into comparable strings. field and answer work on the latest AlertDialog through Robolectric's
 * shadow, and answer drains the main looper so the click's effects are done before the caller
 * checks them.
 */
package com.brivelio.ptlp;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

import stores.StoreStub;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start share: the stores' stand-in, and reading and answering the screens. */
final class Screen {
	/**
	 * Static, so the server is started only once per JVM. Later calls only re-point the proxy,
	 * which matters after a test has aimed it at another port.
	 */
	private static HttpServer stores;

	/** Starts the stores' stand-in once, on a free port, and points the JVM's proxy at it. */
	static void useStores() throws IOException {
		if (stores == null)
			stores = StoreStub.start(0);
		proxy(stores.getAddress().getPort());
	}

	static void proxy(int port) {
		// These are JVM-wide system properties, so every later connection that reads the
		// http.proxy settings uses this port until it is changed.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Each row of a table as the texts it shows, joined by " | ". */
	static List<String> rows(View table) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) table).getChildCount(); i++)
			rows.add(text(((ViewGroup) table).getChildAt(i)));
		return rows;
	}

	/** The first row of the table whose text holds the given text. */
	static View row(View table, String text) {
		for (int i = 0; i < ((ViewGroup) table).getChildCount(); i++)
			if (text(((ViewGroup) table).getChildAt(i)).contains(text))
				return ((ViewGroup) table).getChildAt(i);
		// Fails the test with the whole table in the message, so the failure shows which rows were
		// there.
		throw new AssertionError("no row with " + text + " in " + rows(table));
	}

	/**
	 * A TextView gives its text, a group joins its children's texts depth-first with " | ", and
	 * any other view gives an empty string. Example: a row holding "Leite" and "Qtd: 3" reads
	 * "Leite | Qtd: 3".
	 */
	static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		List<String> texts = new ArrayList<>();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.add(text(((ViewGroup) view).getChildAt(i)));
		return String.join(" | ", texts);
	}

	/** The parts of a row's texts that are shown in bold. */
	static String bold(View view) {
		if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
			Spanned text = (Spanned) ((TextView) view).getText();
			StringBuilder bold = new StringBuilder();
			// Takes every StyleSpan, whatever its style, and concatenates the covered text in the
			// order getSpans returns it.
			for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class))
				bold.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
			return bold.toString();
		}
		StringBuilder bold = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			bold.append(bold(((ViewGroup) view).getChildAt(i)));
		return bold.toString();
	}

	/** The open dialog's field as it was filled. */
	static String field() {
		return ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
	}

	/** Types the text into the open dialog's field, if it has one, and presses the button. */
	static void answer(String text, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// null leaves the field untouched, either to keep a prefilled value or for a dialog
		// without a field.
		if (text != null)
			((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(button).performClick();
		// Runs everything queued on the main looper, so the effects of the click are done before
		// the caller reads the database or the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
