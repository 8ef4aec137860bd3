/*
 * Starts the app inside Robolectric the way the launcher would. The package manager's launch
 * intent names the first activity, the search click produces the next intent, and launch builds
 * whichever activity class each intent names. The results are printed one row per line, with
 * newlines inside a row replaced by spaces.
 */
package com.brivelio.ptlp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, not a test: it asserts nothing. It starts the stores'
 * stand-in, launches the launcher activity, searches for the text given as -Dsearch and prints
 * the results screen row by row.
 * mvn -q test -Dtest=StartApp -Dsearch=leite
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Screen.useStores();
		Context context = RuntimeEnvironment.getApplication();
		Activity main = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		((EditText) main.findViewById(R.id.editTextSearch)).setText(System.getProperty("search", ""));
		main.findViewById(R.id.buttonSearch).performClick();
		Activity results = launch(shadowOf(main).getNextStartedActivity());
		for (String row : Screen.rows(results.findViewById(R.id.mainTable)))
			System.out.println(row.replace("\n", " "));
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// The class is resolved from the intent's component name, so any activity the intent
		// targets can be built. A class that is not an Activity fails in asSubclass with
		// ClassCastException.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}
}
