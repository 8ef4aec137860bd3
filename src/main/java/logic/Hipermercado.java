/*
 * Base for one hypermarket's search: a subclass builds its query from the message, execute fills
 * products, and getName supplies the title the result screen shows.
 */
package logic;

import java.io.IOException;
import java.util.ArrayList;

import logic.lib.Product;

public abstract class Hipermercado
{
	protected final ArrayList <Product>	products;
	/**
	 * Set by Search when execute throws IOException; the result screen then shows the error text
	 * instead of the no-products text.
	 */
	public boolean				hadError;
	private final String			message;
	
	public Hipermercado(String message)
	{
		this.products = new ArrayList<>();
		this.hadError = false;
		this.message = message;
	}
	
	public ArrayList <Product> getProducts()
	{
		return products;
	}
	
	public abstract void execute() throws IOException;
	public abstract String getName();
	
	/**
	 * Replaces a fixed set of HTML entities in scraped names, in the order listed; any entity not
	 * listed stays as written.
	 */
	protected String formatName(String name)
	{
		// &amp; is replaced after most other entities, so "&amp;ccedil;" ends as the literal
		// "&ccedil;" and not "ç".
		return name.replace("&nbsp;", " ").replace("&ccedil;", "ç").replace("&atilde;", "ã").replace("&acute;", "'").replace("&eacute;", "é").replace("&Oacute;", "Ó")
				.replace("&oacute;", "ó").replace("&otilde;", "õ").replace("&ordm;", "º").replace("&amp;", "&").replace("&aacute;", "á").replace("&uacute;", "ú").replace("&Aacute;", "Á")
				.replace("&iacute;", "í").replace("&Iacute;", "Í").replace("&ordf;", "ª").replace("&agrave;", "à").replace("&Agrave;", "À").replace("&acirc;", "â")
				.replace("&ocirc;", "ô").replace("&ecirc;", "ê").replace("&ordm;", "º").replace("&quot;", "\"");
	}
}
