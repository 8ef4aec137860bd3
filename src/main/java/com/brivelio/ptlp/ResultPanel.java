/*
 * Shows the results of one product search as a table. It reads the search text and two market
 * flags from the launching intent, asks Engine for one result set per selected hypermarket, and
 * adds a title row per market. Each title row is followed by either a status message or one row
 * per product. The search runs while onCreate is still building the screen, so a timeout sends the
 * user back with a toast. Tapping a product row opens a quantity dialog, and the confirmed value
 * is stored on the Product and saved through the same Engine instance.
 */
package com.brivelio.ptlp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import logic.Engine;
import logic.Hipermercado;
import logic.lib.Product;

public class ResultPanel extends Activity {
	private TableLayout mainTable;
	/**
	 * Search text shown in the toast and passed to Engine; it is read from the intent before
	 * showResult runs.
	 */
	private String message;
	/**
	 * Which markets to search; both default to true when the intent lacks the extra, so a missing
	 * flag still searches that market.
	 */
	private boolean jumbo;
	private boolean continente;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.result_panel);
	   
	   // get extras from the intent
	   Intent intent = getIntent();
	   message = intent.getStringExtra("com.brivelio.ptlp.MESSAGE");
	   jumbo = intent.getBooleanExtra("jumbo", true);
	   continente = intent.getBooleanExtra("continente", true);
	   
	   mainTable = findViewById(R.id.mainTable);

		// 5 pixel padding on the left and right
	   mainTable.setPadding(5, 0, 5, 0);
	   
	   // show the searched product
	   Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	   
	   // IOException ends the whole process, and a timeout shows a message and closes the screen
	   // through onBackPressed. Interrupted and execution failures only print a stack trace and
	   // leave the table as built so far.
	   try {
		showResult();
	   } catch (IOException e) {
		// kill process
		System.exit(-1);
	   } catch (InterruptedException e) {
		e.printStackTrace();
	   } catch (ExecutionException e) {
		e.printStackTrace();
	   } catch (TimeoutException e) {
		// say to user the problem and leave room
		Toast.makeText(getApplicationContext(), "Tempo excedido. Ligação lenta. Tente mais tarde.", Toast.LENGTH_SHORT).show();
		this.onBackPressed();
	   }
	}
	
	/**
	 * Waits for Engine's result, then fills mainTable row by row. Markets appear in the order
	 * Search registered them, which puts Jumbo before Continente when both are selected.
	 */
	private void showResult() throws IOException, InterruptedException, ExecutionException, TimeoutException {

		final Context panel = this;
		// Final so that each row's click listener can reuse it to save the chosen product.
		final Engine e = new Engine();
		
		ArrayList <Hipermercado> hiper = e.getResult(message, jumbo, continente);
		// Engine returns null when the search was cancelled, interrupted or threw, so the screen
		// is closed without rows.
		if (hiper == null)
		{
			finish();
		}
		else
		{
			for (int i = 0; i < hiper.size(); i++)
			{
				// hypermarket title
				TableRow row = new TableRow(this);
				TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
				row.setLayoutParams(lp);
				row.setBackgroundColor(Color.rgb(43, 75, 166));
				row.setGravity(Gravity.CENTER_VERTICAL);
				TextView name = new TextView(this);
				name.setText(hiper.get(i).getName());
				name.setTextColor(Color.WHITE);
				name.setPadding(5, 0, 0, 0); // 5 pixel padding to the left
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_title));
				row.addView(name);
				row.setBackgroundDrawable(prepareImage(R.drawable.row_bg_title));
				this.mainTable.addView(row);
				
				// A market with no products gets a single message row. hadError, set when its page
				// could not be fetched, picks the retry text over the no-results text.
				if (hiper.get(i).getProducts().size() < 1)
				{
					row = new TableRow(this);
					lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
					row.setLayoutParams(lp);
					
					row.setBackgroundDrawable(prepareImage(R.drawable.row_bg_body));
					
					row.setPadding(5, 0, 5, 0);
					
					TextView msg = new TextView(this);
					
					if (hiper.get(i).hadError)
					{
						msg.setText("Houve erro durante a pesquisa.\nTente novamente.");
					}
					else
					{
						msg.setText("Não foram encontrados produtos.\nConfirme se não tem erros no produto inserido.\nPressione no botão \"back\" para voltar para trás.");
					}
					msg.setHeight(50);
					msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_body));
					msg.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					msg.setSingleLine(false);
					row.addView(msg);
					this.mainTable.addView(row);
				}
				else
				{
					// product
					for (final Product aux : hiper.get(i).getProducts())
					{
						row = new TableRow(this);
						lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
						row.setLayoutParams(lp);
					
						row.setPadding(5, 0, 5, 0);
						
						final TextView productPrice = new TextView(this);
						
						// Per-litre cheapest is checked first, so a product cheapest both ways
						// shows its per-litre price in bold green and its per-unit price greyed.
						// Only when neither flag is set does the row use the plain background and
						// all-grey text.
						if (aux.cheapestPerLitre)
						{
							row.setBackgroundDrawable(prepareImage(R.drawable.row_bg_body_cheapeast));
							productPrice.setText(Html.fromHtml("<font color=#A0A0A0>" + aux.getPricePerUnit() + "</font> <font color=#006600><b>" + aux.getPricePerLitre() + "</b></font>"));
						}
						else
						{
							if (aux.cheapestPerUnity)
							{
								row.setBackgroundDrawable(prepareImage(R.drawable.row_bg_body_cheapeast));
								productPrice.setText(Html.fromHtml("<font color=#006600><b>" + aux.getPricePerUnit() + "</b></font> <font color=#A0A0A0>" + aux.getPricePerLitre() + "</font>"));
							}
							else
							{
								row.setBackgroundDrawable(prepareImage(R.drawable.row_bg_body));
								productPrice.setTextColor(Color.GRAY);
								productPrice.setText(aux.getPricePerUnit() + " " + aux.getPricePerLitre());
							}
						}
						
						
						row.setWeightSum(1);
						
						// aux is a fresh final variable on each loop iteration, so each listener
						// opens the dialog for its own product.
						row.setOnClickListener(new View.OnClickListener()
						{						
							@Override
							public void onClick(View v)
							{
								alertDialogProc(e, panel, aux);
							}
						});
						
						TextView productName = new TextView(this);
						TextView productBrand = new TextView(this);
						TextView productQty = new TextView(this);
						productName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_body));
						productName.setTextColor(Color.DKGRAY);
						productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_body));
						productBrand.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_body));
						productBrand.setTextColor(Color.GRAY);
						productQty.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_body));
						productQty.setTextColor(Color.GRAY);
						productName.setText(aux.getName());
						productBrand.setText(aux.getBrand());
						productQty.setText(aux.getQuantity());
						
						LinearLayout leftColumn = new LinearLayout(this);
						leftColumn.setOrientation(LinearLayout.VERTICAL);
						leftColumn.setWeightSum((float) 0.6);
						// Views with empty text are left out, so a product lacking a brand or
						// quantity takes fewer lines instead of showing blank ones.
						if (!productName.getText().toString().equals("")) leftColumn.addView(productName);
						if (!productBrand.getText().toString().equals("")) leftColumn.addView(productBrand);
						if (!productQty.getText().toString().equals("")) leftColumn.addView(productQty);
						if (!productPrice.getText().toString().equals("")) leftColumn.addView(productPrice);
						
						row.addView(leftColumn);
						
						this.mainTable.addView(row);
					}
				}
			}
		}	
	}
	
	/**
	 * Decodes a drawable resource at 32-bit colour without density scaling, so the row background
	 * keeps the bitmap's pixel size. A new bitmap is decoded on every call, which means one per
	 * row.
	 */
	private Drawable prepareImage(int image)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inScaled = false;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[32768];
		
		Bitmap preparedBitmap = BitmapFactory.decodeResource(getResources(), image, options);
		return new BitmapDrawable(preparedBitmap);
	}
	
	/**
	 * Asks how many units to add, starting at 1. On "Sim" a non-empty number is stored with
	 * setNumberQty and saved through Engine, while an empty field closes the dialog without
	 * saving. setCancelable(false) means neither an outside touch nor back dismisses it.
	 */
	protected void alertDialogProc(final Engine e, final Context context, final Product aux)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Adicionar Produto");
		final EditText qty = new EditText(this);
		qty.setInputType(InputType.TYPE_CLASS_NUMBER);
		// at most 9 digits, so the count always fits an int
		qty.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9)});
		qty.setText("1");
		alertDialogBuilder.setView(qty);
		alertDialogBuilder.setMessage("Quantos '" + aux.getName() + "' pretende adicionar à lista?").setCancelable(false).setPositiveButton("Sim",
			new DialogInterface.OnClickListener()			{
				public void onClick(DialogInterface dialog,int id)
				{
					if (!qty.getText().toString().equals(""))
					{
						aux.setNumberQty(Integer.parseInt(qty.getText().toString()));
						e.addProductToDB(context, aux);
						Toast.makeText(getApplicationContext(), aux.getName() + " adicionado à lista de compras.", Toast.LENGTH_SHORT).show();
					}
				}
			}
			).setNegativeButton("Não", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			}
		);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();			
	}
	
	/**
	 * Finishing directly also serves the timeout path in onCreate, which closes the screen by
	 * calling this method.
	 */
	@Override
	public void onBackPressed()
	{
		// return to the past activity
		finish();
	}
}
