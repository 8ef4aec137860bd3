/*
 * Holds the markets to search in one static list. The constructor appends them, SearchHtml scrapes
 * each on a background thread and returns that same list, and reset replaces it so the next search
 * starts empty.
 */
package logic;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

class Search
{
	private final String					message;
	private static ArrayList <Hipermercado>	res = new ArrayList<>();
	
	public Search(String message, boolean jumbo, boolean continente)
	{
		// register the hypermarkets to search
		this.message = message;
		if (jumbo)
			res.add(new Jumbo(message));
		if (continente)
			res.add(new Continente(message));
	}
	
	public static ArrayList <Hipermercado> getRes() {
		return res;
	}
	
	public static void reset() {
		res = new ArrayList<>();
	}
	
	public static class SearchHtml extends AsyncTask<String, Integer, ArrayList<Hipermercado> >
	{
	     @Override
	     protected ArrayList<Hipermercado> doInBackground(String... params)
	     {
	    	 // Markets run one after another. An IOException marks only that market, and a
	    	 // cancellation seen before or after a market stops the loop with null.
	    	 for (Hipermercado aux: res)
	    	 {
	    		 if (isCancelled())
	    			 return null;
	    		 try {
					aux.execute();
	    		 } catch (IOException e) {
	    		    	aux.hadError = true;
	    		    }
				// stop if cancelled while searching
				if (isCancelled())
					return null;
	    	 }
	    	 
	    	 return res;
	     }
	 }
}
