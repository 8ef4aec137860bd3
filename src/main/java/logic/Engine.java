/*
 * Links the result screen to the scrapers and the local database. getResult registers the chosen
 * markets through Search, then runs the background scrape and waits for it. The other methods each
 * open a new MySQLiteHelper on the given context to add or remove saved products.
 */
package logic;

import android.content.Context;

import database.MySQLiteHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import logic.lib.Product;

public class Engine {
	public ArrayList <Hipermercado> getResult(String msg, boolean jumbo, boolean continente) throws IOException, InterruptedException, ExecutionException, TimeoutException {
		new Search(msg, jumbo, continente);
		ArrayList <Hipermercado> res = null;
		try
		{
			// Waits at most 30000 ms. A TimeoutException is not caught here and reaches the
			// caller, and reset still runs in finally.
			res = new Search.SearchHtml().execute().get(30000, TimeUnit.MILLISECONDS);
		}
		catch (CancellationException | ExecutionException | InterruptedException e) { /* failed search returns null */ }
		finally
		{
			Search.reset();
		}

		return res;
	}
	
	public void addProductToDB(Context context, Product aux) {
		new MySQLiteHelper(context).addProduct(aux);
	}
	
	public void removeProductFromDB(Context context, Product aux) {
		new MySQLiteHelper(context).deleteProduct(aux);
	}
	
	public void removeAllProductFromDB(Context context, String marketName) {
		new MySQLiteHelper(context).deleteAllProducts(marketName);
	}
}
