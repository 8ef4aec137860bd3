/*
 * Builds the launch screen and turns its two buttons into activity starts: the search button packs
 * the typed text and both checkbox states into an intent for ResultPanel, and the list button
 * opens ListPanel with no extras.
 */
package com.brivelio.ptlp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * The launcher: the product to search, the stores to search in, and the way to the shopping list.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ResultPanel.class);
				// The keys "com.brivelio.ptlp.MESSAGE", "jumbo" and "continente" must match what
				// ResultPanel reads. Views are looked up when the button is clicked, so the values
				// sent are the ones on screen at that moment.
				intent.putExtra("com.brivelio.ptlp.MESSAGE", ((EditText) findViewById(R.id.editTextSearch)).getText().toString());
				intent.putExtra("jumbo", ((CheckBox) findViewById(R.id.checkBox1)).isChecked());
				intent.putExtra("continente", ((CheckBox) findViewById(R.id.checkBox2)).isChecked());
				startActivity(intent);
			}
		});
		findViewById(R.id.buttonList).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ListPanel.class));
			}
		});
	}
}
