/*
 * Shows the saved shopping list as a table split between two stores, each with a header row, one
 * row per product and a totals row, plus a per-store total in the bottom bar. showList reads every
 * product from the helper database and assigns each to a store by a substring of its link. It sums
 * unit price times count per store and appends all rows to the main table. Tapping a product row,
 * or a store's remove-all link, opens a confirmation dialog. On confirm the Engine is asked to
 * change the database, the table and bottom bar are emptied, and showList builds everything again.
 */
package com.brivelio.ptlp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import database.MySQLiteHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import logic.Engine;
import logic.lib.Product;

public class ListPanel extends Activity{

	/**
	 * Holds the title, store headers, product rows and totals; it is cleared before every rebuild.
	 */
	private TableLayout mainTable;
	/**
	 * Gets one total text per store on each showList call, so it must be emptied before showList
	 * is called again.
	 */
	private TableRow bottomPanel;
	/**
	 * Built with the activity as its context at field initialisation; it is read in showList and
	 * closed only in onBackPressed.
	 */
	private MySQLiteHelper db = new MySQLiteHelper(this);
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_panel);

		mainTable = findViewById(R.id.mainListTable);
		mainTable.setPadding(5,0,5,0);
		bottomPanel = findViewById(R.id.bottomRow);

		// Must run after both views are found, since it adds children to them.
		showList();
	} 

	//method to decode an image resource into an unscaled drawable
	private Drawable prepareImage(int image){
		// Asks for a full 32-bit bitmap at the resource's own pixel size, with no density scaling
		// or dithering, decoded through a 32 KB scratch buffer.
		Options options = new Options(); 
		options.inPreferredConfig = Config.ARGB_8888;
		options.inScaled = false;
		options.inDither=false;
		options.inPurgeable=true;
		options.inInputShareable=true;
		options.inTempStorage=new byte[32 * 1024];
		
		// Each call decodes the resource again, so every row given a background here gets its own
		// bitmap.
		Bitmap preparedBitmap = BitmapFactory.decodeResource(getResources(), image, options);
		return new BitmapDrawable(preparedBitmap);
	}

	private void showList(){
		List<Product> products = db.getAllProducts();
		// One Engine is shared by all click listeners built in this pass and carries out the
		// removals.
		final Engine e = new Engine();
		
		TableRow row = new TableRow(this);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT);
		row.setLayoutParams(lp);
		row.setBackgroundColor(Color.rgb(20,95,100));
		row.setOrientation(TableRow.VERTICAL);
		row.setGravity(Gravity.CENTER);
		TextView title = new TextView(this);
		title.setText("Lista de Compras");
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextColor(Color.BLACK);
		title.setPadding(5, 0, 0, 0);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.list_title));
		row.addView(title);
		
		// This image background replaces the solid colour set above.
		row.setBackgroundDrawable(prepareImage(R.drawable.row_bg_subtitle));
		mainTable.addView(row);
		
		// With no products, only the title and a hint row are shown and the bottom bar stays
		// empty.
		if(products.size()<1){
			TableRow row2 = new TableRow(this);
			LayoutParams lp2 = new LayoutParams(LayoutParams.FILL_PARENT);
			row2.setLayoutParams(lp2);
			row2.setBackgroundDrawable(prepareImage(R.drawable.row_bg_body));
			row2.setPadding(5,0,5,0);
			TextView msg = new TextView(this);
			msg.setText("Não tem produtos adicionados à lista.\nPara adicionar produtos à lista, faça uma pesquisa\nna página inicial e clique no produto desejado.");
			msg.setHeight(50);
			msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_body));
			msg.setEllipsize(TruncateAt.MIDDLE);
			msg.setSingleLine(false);
			msg.setTextColor(Color.DKGRAY);
			row2.addView(msg);
			mainTable.addView(row2);
		}else{
			// priceFromStore guarda as linhas (cabeçalho, produtos e total) de cada loja
			ArrayList<TableRow>[] priceFromStore = new ArrayList[2];
			priceFromStore[0] = new ArrayList<TableRow>(); // preços do Jumbo
			priceFromStore[1] = new ArrayList<TableRow>(); // preços do Continente
	
			// Each store list starts with its header row at index 0; later code reads the store
			// name back from that row's first child.
			priceFromStore[0].add(new TableRow(this));
			priceFromStore[1].add(new TableRow(this));
	
			priceFromStore[0].get(0).setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			priceFromStore[0].get(0).setBackgroundColor(Color.rgb(43, 75, 166));
	
			TextView name = new TextView(this);
			name.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			name.setText("Jumbo");
			name.setTextColor(Color.WHITE);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_title));
			name.setPadding(5, 0, 0, 0);
			priceFromStore[0].get(0).addView(name);
			priceFromStore[0].get(0).setGravity(Gravity.CENTER_VERTICAL);
			priceFromStore[0].get(0).setBackgroundDrawable(prepareImage(R.drawable.row_bg_title));
	
			priceFromStore[1].get(0).setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			priceFromStore[1].get(0).setBackgroundColor(Color.rgb(43, 75, 166));
			priceFromStore[1].get(0).setGravity(Gravity.CENTER_VERTICAL);
			name = new TextView(this);
			name.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			name.setText("Continente");
			name.setTextColor(Color.WHITE);
			name.setPadding(5, 0, 0, 0);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_title));
			priceFromStore[1].get(0).addView(name);
	
			priceFromStore[1].get(0).setBackgroundDrawable(prepareImage(R.drawable.row_bg_title));
	
			// soma total da lista por loja
			float[] sumPerUnit = new float[2];
			sumPerUnit[0] = 0;
			sumPerUnit[1] = 0;
	
			// Each product is placed by testing its link: the first substring match gives index 0,
			// the second gives index 1, and a link matching neither stays at 0.
			for (final Product aux:products){
				int index = 0;
				if (aux.getLink().contains("jumbo"))
					index = 0;
				else if (aux.getLink().contains("continente"))
					index = 1;
	
				// A fresh format is made per product with '.' as the decimal separator, so the
				// cleaned price string uses a dot whatever the device locale.
				DecimalFormatSymbols symbols = new DecimalFormatSymbols();
				symbols.setDecimalSeparator('.');
				DecimalFormat format = new DecimalFormat("###.##");
				format.setDecimalFormatSymbols(symbols);
	
				try {
					// Commas become dots and every character other than digits and dots is dropped
					// before parsing; for example "1,29 €" becomes "1.29", and with a count of 3
					// it adds 3.87 to that store's sum.
					sumPerUnit[index] += format.parse(aux.getPricePerUnit().replaceAll(",", ".").replaceAll("[^\\.0123456789]","")).floatValue()*aux.getNumberQty();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
	
	
				// The new row is appended and then reached through size()-1 as the list's last
				// element.
				priceFromStore[index].add(new TableRow(this));
				LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT);
				priceFromStore[index].get(priceFromStore[index].size()-1).setLayoutParams(lp2);
				priceFromStore[index].get(priceFromStore[index].size()-1).setPadding(5,0,5,0);
				priceFromStore[index].get(priceFromStore[index].size()-1).setBackgroundDrawable(prepareImage(R.drawable.row_bg_body));
				priceFromStore[index].get(priceFromStore[index].size()-1).setWeightSum((float) 1.0);
				// supplies the context for the OnClickListener later.
				final Context panel = this;
				// The listener captures this product, so tapping the row opens the removal dialog
				// for that product alone.
				priceFromStore[index].get(priceFromStore[index].size()-1).setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						alertDialogProc(e,panel,aux);
					}
				});
	
	
				TextView productName = new TextView(this);
				TextView productPrice = new TextView(this);
				TextView productBrand = new TextView(this);
				TextView productQty = new TextView(this);
				TextView productNumbQty = new TextView(this);
	
				productName.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.result_body));
				productName.setTextColor(Color.DKGRAY);
				productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.result_body));
				productPrice.setTextColor(Color.GRAY);
				productBrand.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.result_body));
				productBrand.setTextColor(Color.GRAY);
				productQty.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.result_body));
				productQty.setTextColor(Color.GRAY);
				productNumbQty.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.result_body));
				productNumbQty.setTextColor(Color.GRAY);
	
				productName.setText(aux.getName());
				productPrice.setText(aux.getPricePerUnit()+" "+aux.getPricePerLitre());
				productBrand.setText(aux.getBrand());
				productQty.setText(aux.getQuantity());
				productNumbQty.setText("Qtd: "+aux.getNumberQty());
				productNumbQty.setPadding(5, 0, 0, 0);
	
				LinearLayout leftColumn = new LinearLayout(this);
				leftColumn.setOrientation(LinearLayout.VERTICAL);
				leftColumn.setWeightSum((float) 0.60);
	
				// Blank name, brand and quantity texts are left out so no empty lines appear; the
				// count line is always added.
				if(!productName.getText().toString().equals(""))
					leftColumn.addView(productName);
				if(!productBrand.getText().toString().equals(""))
					leftColumn.addView(productBrand);
				if(!productQty.getText().toString().equals(""))
					leftColumn.addView(productQty);
				leftColumn.addView(productNumbQty);
				if(!productPrice.getText().toString().equals(""))
					leftColumn.addView(productPrice);
	
				priceFromStore[index].get(priceFromStore[index].size()-1).addView(leftColumn);
			}
	
			// Runs once per store after all products are placed, so each list ends with its totals
			// row and the sums are final.
			for (int i=0;i<priceFromStore.length;i++){
				priceFromStore[i].add(new TableRow(this));
				LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT);
				priceFromStore[i].get(priceFromStore[i].size()-1).setLayoutParams(lp2);
				priceFromStore[i].get(priceFromStore[i].size()-1).setPadding(5,0,5,0);
				priceFromStore[i].get(priceFromStore[i].size()-1).setBackgroundResource(R.drawable.row_background);
				priceFromStore[i].get(priceFromStore[i].size()-1).setWeightSum((float) 1.0);
	
				TextView sumUnit = new TextView(this);
				sumUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.list_sums));
				// The pattern "###.##" keeps at most two decimals and drops trailing zeros, so 3.0
				// prints as "3" and 3.876 as "3.88".
				sumUnit.setText("Total (un): "+new DecimalFormat("###.##").format(sumPerUnit[i])+" €");
				
	
				LinearLayout leftColumn = new LinearLayout(this);
				leftColumn.setOrientation(LinearLayout.VERTICAL);
				leftColumn.setWeightSum((float) 0.60);
				leftColumn.addView(sumUnit);
	
				
				// Final copy of the loop index, read by the listener when it is clicked.
				final int provI = i;
				TextView total = new TextView(this);
				total.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bottom_panel));
				// The store name comes from the header row's first child, so the header must keep
				// its name TextView at position 0.
				total.setText(((TextView)priceFromStore[i].get(0).getChildAt(0)).getText().toString()+": "+(new DecimalFormat("###.##").format(sumPerUnit[i]))+" €   ");
				bottomPanel.addView(total);
				
				// The header and totals rows already make two entries, so more than two means the
				// store has at least one product; only then is the remove-all link offered.
				if(priceFromStore[i].size()>2){
					TextView removeAll = new TextView(this);
					removeAll.setTextColor(Color.BLUE);
					removeAll.setText("Apagar Todos");
					removeAll.setPaintFlags(removeAll.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

					final Context panel = this;
					removeAll.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							// The name is read at click time from the same header TextView and
							// passed on to the dialog.
							TextView aux = ((TextView)priceFromStore[provI].get(0).getChildAt(0));
							removeAllPopUp(aux.getText().toString(),panel,e);
						}
					});
					leftColumn.addView(removeAll);
					
				}
				priceFromStore[i].get(priceFromStore[i].size()-1).addView(leftColumn);
			}
	
	
			// Rows go into the table store by store: the first store's header, products and
			// totals, then the second's; a store with no products still shows its header and a
			// zero total.
			for (int i=0;i<priceFromStore.length;i++)
				for (int j=0;j<priceFromStore[i].size();j++)
					mainTable.addView(priceFromStore[i].get(j));
	
		}
	}
	
	/**
	 * Asks before removing all of one store's products; the store name taken from the header is
	 * both shown in the message and passed to the Engine.
	 */
	protected void removeAllPopUp(final String name, final Context context, final Engine e) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
 
		// set title
		alertDialogBuilder.setTitle("Remover todos os Produtos");
 
		// set dialog message
		alertDialogBuilder
			.setMessage("Tem a certeza que pretende remover da lista todos os produtos do "+name)
			.setCancelable(false)
			.setPositiveButton("Sim",new DialogInterface.OnClickListener() {
				// On confirm, the Engine gets the context and store name, then the table and
				// bottom bar are cleared before showList runs. Clearing comes first because
				// showList only appends and would otherwise duplicate every row and total.
				public void onClick(DialogInterface dialog,int id) {
					e.removeAllProductFromDB(context,name);
					ListPanel.this.mainTable.removeAllViews();
					ListPanel.this.bottomPanel.removeAllViews();
					showList();
					Toast.makeText(getApplicationContext(),"Todos os produtos do "+ name +" foram removidos da lista de compras.",Toast.LENGTH_SHORT).show();
					
				}
			  })
			.setNegativeButton("Não",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Declining just closes the dialog and leaves the list untouched.
					dialog.cancel();
				}
			});
 
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
 
			// show it
			alertDialog.show();
		
	}

	/**
	 * Asks how many units of one product to remove, with the field prefilled with its current
	 * count.
	 */
	protected void alertDialogProc(final Engine e,final Context context,final Product aux) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
 
		// set title
		alertDialogBuilder.setTitle("Remover Produto");
		
		// A number input with no sign, so only non-negative whole numbers can be typed.
		final EditText qty = new EditText(this);
		qty.setInputType(InputType.TYPE_CLASS_NUMBER);
		// at most 9 digits, so the count always fits an int
		qty.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9)});
		// Prefilled with the full count, so confirming without editing subtracts it all: a count
		// of 4 leaves 0.
		qty.setText(String.valueOf(aux.getNumberQty()));
		
		alertDialogBuilder.setView(qty);
		
 
		// set dialog message
		alertDialogBuilder
			.setMessage("Quantos '"+aux.getName()+"' pretende remover da lista?")
			.setCancelable(false)
			.setPositiveButton("Sim",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// With an empty field, confirming closes the dialog without changing anything.
					if(!qty.getText().toString().equals("")){
						// The product's count is lowered in memory before the product is handed to
						// the Engine, so the Engine receives the reduced count.
						aux.setNumberQty(aux.getNumberQty()-Integer.parseInt(qty.getText().toString()));
						e.removeProductFromDB(context,aux);
						// Uses the same clear-then-rebuild order as removeAllPopUp, so the table
						// reflects the database after the change.
						ListPanel.this.mainTable.removeAllViews();
						ListPanel.this.bottomPanel.removeAllViews();
						showList();
						Toast.makeText(getApplicationContext(),aux.getName() + " removido da lista de compras.",Toast.LENGTH_SHORT).show();
					}
					
				}
			  })
			.setNegativeButton("Não",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
 
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
 
			// show it
			alertDialog.show();
		
	}
	@Override
	public void onBackPressed(){
		// The helper is closed here before the activity finishes, since no other method shown
		// releases it.
		db.close();
		finish();
	}
}
