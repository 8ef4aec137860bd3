/*
 * Keeps the shopping list in one SQLite table, where the product link serves as the key in
 * practice. addProduct merges counts for a link already present, deleteProduct rewrites or removes
 * a row from a count the caller already set, and deleteAllProducts removes rows by a substring of
 * the link. Every public method opens its own database and closes it before returning, so calls
 * never share a connection. getAllProducts reads back the same seven columns, in COLUMNS order,
 * that addProduct writes.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import logic.lib.Product;

/**
 * The shopping list: one row per saved product, found by its link, with the count to buy.
 */
public class MySQLiteHelper extends SQLiteOpenHelper
{
	private static final String	DATABASE_NAME = "ShoppingList.db";
	private static final int	DATABASE_VERSION = 1;
	private static final String	TABLE_PRODUCTS = "products";
	/**
	 * Order matters: getAllProducts reads these by index into Product's constructor, so reordering
	 * them here changes which field gets which column.
	 */
	private static final String[]	COLUMNS = {"name", "link", "brand", "pricePerUnit", "pricePerLitre", "quantity", "numberQty"};
	
	public MySQLiteHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Prices and quantity are stored as the display text of the store, so no arithmetic is
		// done on them in SQL; only numberQty is an integer. link has no unique constraint; only
		// addProduct's lookup keeps one row per link.
		db.execSQL("CREATE TABLE " + TABLE_PRODUCTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, link TEXT, brand TEXT, "
				+ "pricePerUnit TEXT, pricePerLitre TEXT, quantity TEXT, numberQty INTEGER)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Raising DATABASE_VERSION therefore drops the saved list rather than migrating it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTS);
		onCreate(db);
	}
	
	/**
	 * Saves the product with its count. A product whose link is already on the list gets the
	 * count added to the one it has.
	 */
	public void addProduct(Product product)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Example: a link saved with count 2 and added again with count 3 ends as one row with
		// count 5. The later product's name, prices and other fields are not written.
		Cursor cursor = db.query(TABLE_PRODUCTS, new String[] {"numberQty"}, "link = ?", new String[] {product.getLink()}, null, null, null);
		if (cursor.moveToFirst())
		{
			setNumberQty(db, product.getLink(), cursor.getInt(0) + product.getNumberQty());
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("name", product.getName());
			values.put("link", product.getLink());
			values.put("brand", product.getBrand());
			values.put("pricePerUnit", product.getPricePerUnit());
			values.put("pricePerLitre", product.getPricePerLitre());
			values.put("quantity", product.getQuantity());
			values.put("numberQty", product.getNumberQty());
			db.insert(TABLE_PRODUCTS, null, values);
		}
		cursor.close();
		db.close();
	}
	
	/**
	 * All saved products, in the order they were first added.
	 */
	public List<Product> getAllProducts()
	{
		List<Product> products = new ArrayList<>();
		SQLiteDatabase db = getWritableDatabase();
		// Ordering by the autoincrement id gives insertion order, and a merged add keeps the row
		// in its first position.
		Cursor cursor = db.query(TABLE_PRODUCTS, COLUMNS, null, null, null, null, "id");
		while (cursor.moveToNext())
		{
			products.add(new Product(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5), cursor.getInt(6)));
		}
		cursor.close();
		db.close();
		return products;
	}
	
	/**
	 * Saves the product's count, already lowered by the caller. A count of 0 or less takes the
	 * product off the list.
	 */
	public void deleteProduct(Product product)
	{
		SQLiteDatabase db = getWritableDatabase();
		// The caller has already subtracted: a count of 3 lowered by 1 stores 2, while 2 lowered
		// by 2 gives 0 and deletes the row.
		if (product.getNumberQty() <= 0)
			db.delete(TABLE_PRODUCTS, "link = ?", new String[] {product.getLink()});
		else
			setNumberQty(db, product.getLink(), product.getNumberQty());
		db.close();
	}
	
	/**
	 * Removes every product whose link names the store, ignoring case.
	 */
	public void deleteAllProducts(String marketName)
	{
		SQLiteDatabase db = getWritableDatabase();
		// The store name is wrapped in % wildcards, so any link that contains it anywhere matches.
		// SQLite's LIKE ignores case for ASCII letters.
		db.delete(TABLE_PRODUCTS, "link LIKE ?", new String[] {"%" + marketName + "%"});
		db.close();
	}
	
	private void setNumberQty(SQLiteDatabase db, String link, int numberQty)
	{
		ContentValues values = new ContentValues();
		values.put("numberQty", numberQty);
		// Updates every row that has this link, which is a single row as long as rows are only
		// added through addProduct.
		db.update(TABLE_PRODUCTS, values, "link = ?", new String[] {link});
	}
}
