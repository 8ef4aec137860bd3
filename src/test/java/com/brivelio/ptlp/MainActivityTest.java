/*
 * Checks the launcher's wiring with Robolectric: both store boxes start ticked and labelled, and
 * each button starts the expected activity with the expected extras. Started intents are recorded
 * by the shadow activity rather than launched, and getNextStartedActivity hands them back in
 * order.
 */
package com.brivelio.ptlp;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherStartsSearchAndList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CheckBox jumbo = main.findViewById(R.id.checkBox1);
		CheckBox continente = main.findViewById(R.id.checkBox2);
		assertTrue(jumbo.isChecked() && continente.isChecked());
		assertEquals("Jumbo", jumbo.getText().toString());
		assertEquals("Continente", continente.getText().toString());

		((EditText) main.findViewById(R.id.editTextSearch)).setText("leite magro");
		// Unticking the second box must reach the intent as continente=false. The default of true
		// passed to getBooleanExtra makes a missing extra fail the check.
		continente.setChecked(false);
		main.findViewById(R.id.buttonSearch).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(ResultPanel.class.getName(), search.getComponent().getClassName());
		assertEquals("leite magro", search.getStringExtra("com.brivelio.ptlp.MESSAGE"));
		assertTrue(search.getBooleanExtra("jumbo", false));
		assertFalse(search.getBooleanExtra("continente", true));

		main.findViewById(R.id.buttonList).performClick();
		assertEquals(ListPanel.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
