package logic;

import android.net.Uri;

import java.io.IOException;

import logic.lib.Product;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Scrapes the Jumbo catalog search page for the message.
 */
class Jumbo extends Hipermercado
{
	private final String	staticUrl;
	private final String	url;
	private final String name;
	
	public Jumbo(String message)
	{
		super(message);
		this.name = "Jumbo";
		this.staticUrl = "http://www.jumbo.pt/Frontoffice/ContentPages/CatalogSearch.aspx?Q=";
		this.url = staticUrl + Uri.encode(message);
	}
	
	@Override
	public void execute() throws IOException
	{
		// get all links for the message (product to search)
		Document doc = Jsoup.connect(url).get();
		
		// Results exist only when a div whose class attribute is exactly produtoGrelha is present.
		// Otherwise products stays empty.
		Element test = doc.select("div[class=produtoGrelha]").first();
		
		if (test != null)
		{
			// The loop relies on four elements per product, in document order: title link, brand,
			// quantity, price holder.
			Elements products = doc.select("a.titProd, div.titMarca, div.gr, div.holderPreco");
		
			float		lowestPrice = 0,
					lowestPriceUnity = 0,
					currentPricePerLitre = 0, 
					currentPricePerUnit = 0;
			int		lowestIndex = 0, 
					lowestIndexUnity = 0;
			String 	formatedName;
			
			for (int i = 0; i < products.size(); i += 4)
			{
				Element name = products.get(i);
				Element brand = products.get(i + 1);
				Element quantity = products.get(i + 2);
				Element price = products.get(i + 3);
				
				formatedName = formatName(name.childNode(0).toString());
				
				currentPricePerLitre = 0;
				// get price per litre of current product
				try
				{
					 // The per-litre price is read from node 3 of the price holder. Text that
					 // leaves no digits parses to nothing and keeps 0.
					 currentPricePerLitre = Float.parseFloat(price.childNode(3).childNode(0).toString().replaceAll("[^\\.0123456789]", ""));
				}
				catch (NumberFormatException e) {}
				
				// get price per unit of current product
				currentPricePerUnit = 0;
				try
				{
					// The per-unit price is split over two text nodes, which are joined before
					// stripping, e.g. "1" and ".29 €" give 1.29.
					currentPricePerUnit = Float.parseFloat((price.childNode(1).childNode(0).toString().replaceAll("\\r\\n|\\r|\\n", "") +
						  price.childNode(1).childNode(1).childNode(0).toString().replaceAll("\\r\\n|\\r|\\n", "")).replaceAll("[^\\.0123456789]", ""));
				}
				catch (NumberFormatException e) {}
				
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
				
				this.products.add(new Product(formatedName,										//product name
												name.attr("href"),								//product link
												brand.childNode(0).toString().replaceAll("\\r\\n|\\r|\\n", ""),	//product brand
												price.childNode(1).childNode(0).toString().replaceAll("\\r\\n|\\r|\\n", "") +
												 price.childNode(1).childNode(1).childNode(0).toString().replaceAll("\\r\\n|\\r|\\n", ""),	//price per Unit
												price.childNode(3).childNode(0).toString().replaceAll("\\r\\n|\\r|\\n", ""),	//price per Litre
												quantity.childNode(0).toString().replaceAll("\\r\\n|\\r|\\n", ""),	//quantity
												1));
			}

			// Dividing by 4 maps the element index back to the product index.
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
