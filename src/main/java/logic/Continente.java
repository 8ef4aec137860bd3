package logic;

import android.net.Uri;

import java.io.IOException;

import logic.lib.Product;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Scrapes the Continente search results page for the message.
 */
class Continente extends Hipermercado
{
	private final String	staticUrl;
	private final String	url;
	private final String 	name;
	
	public Continente(String message)
	{
		super(message);
		this.name = "Continente";
		this.staticUrl = "http://www.continente.pt/pt-pt/public/Pages/searchresults.aspx?k=";
		this.url = staticUrl + Uri.encode(message);
	}
	
	@Override
	public void execute() throws IOException
	{		
		// get all links for the message (product to search)
		Document doc = Jsoup.connect(url).get();
		
		// The page counts as having results only when a div whose class attribute is exactly
		// productImage exists. Otherwise products stays empty.
		Element test = doc.select("div[class=productImage]").first();
		
		if (test != null)
		{
			// Elements come in document order. The loop relies on each product giving exactly four
			// of them: title, subtitle, price per unit, price per litre.
			Elements products = doc.select("div.productTitleDescription, div.productSubtitle, div.pricePerUnit, div.pricePerLitre");
			
			float 	lowestPrice = 0, 
				lowestPriceUnity = 0, 
				currentPricePerLitre = 0, 
				currentPricePerUnit = 0;
			int	lowestIndex = 0, 
				lowestIndexUnity = 0;
			String	formatedName;
			
			// Because i steps by 4, the product index is i/4, e.g. i = 8 is the third product.
			for (int i = 0; i < products.size(); i += 4)
			{
				Element name = products.get(i);
				Element quantity = products.get(i + 1);
				Element pricePerUnit = products.get(i + 2);
				Element pricePerLitre = products.get(i + 3);
					
				formatedName = formatName(name.childNode(1).childNode(0).childNode(0).toString());
				
				currentPricePerLitre = 0;
				// get price per litre of current product
				try
				{
					 // Everything except digits and dots is stripped, e.g. "€ 1.29/lt" gives 1.29.
					 // Text with no digits fails to parse and leaves 0.
					 currentPricePerLitre = Float.parseFloat(pricePerLitre.text().replaceAll("[^\\.0123456789]", ""));
				}
				catch (NumberFormatException e)
				{
					// no price per litre, keeps 0
				}
				
				// get price per unit of current product
				currentPricePerUnit = 0;
				try
				{
					currentPricePerUnit = Float.parseFloat(pricePerUnit.text().replaceAll("[^\\.0123456789]", ""));
				}
				catch (NumberFormatException e)
				{
					// no price per unit, keeps 0
				}
				
				// for the first time, puts this price as cheepest
				if (i == 0)
				{
					lowestPrice = currentPricePerLitre;
					lowestPriceUnity = currentPricePerUnit;
				}
				
				// finds the lowest price app per litre; a product without a price (0) is never the cheapest
				if (currentPricePerLitre > 0 && (lowestPrice == 0 || lowestPrice > currentPricePerLitre))
				{
					lowestPrice = currentPricePerLitre;
					lowestIndex = i;
				}
				
				// finds the lowest price app per unit
				if (currentPricePerUnit > 0 && (lowestPriceUnity == 0 || lowestPriceUnity > currentPricePerUnit))
				{
					lowestPriceUnity	= currentPricePerUnit;
					lowestIndexUnity = i;
				}

				// adds product to products list
				this.products.add(new Product(formatedName, 						// product name
					 						  name.childNode(1).childNode(0).attr("href"),	// product url		
					 						  name.child(1).text().replaceAll("\\r\\n|\\r|\\n", ""),	// product brand
					 						  pricePerUnit.text(),							// product price per unit
					 						  pricePerLitre.text(),							// product price per litre
					 						  quantity.childNode(0).toString().replaceAll("\\r\\n|\\r|\\n", ""),	// product quantity
					 						  1));
			}
			
			// The element index is turned back into a product index by dividing by 4.
			if (lowestPrice > 0)
				this.products.get(lowestIndex/4).cheapestPerLitre = true;
			if (lowestPriceUnity > 0)
				this.products.get(lowestIndexUnity/4).cheapestPerUnity = true;
		}
	}

	@Override
	public String getName() {
		return name;
	}
}
