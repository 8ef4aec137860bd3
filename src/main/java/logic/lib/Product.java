/*
 * Holds one product's store-page texts as final strings plus a mutable count; the price fields are
 * display text, not numbers. The two public flags start false and nothing in this class sets them.
 */
package logic.lib;

/**
 * One product read from a store's search page, or saved on the shopping list with its count.
 */
public class Product
{
	private final String	name;
	private final String	link;
	private final String	brand;
	private final String	pricePerUnit;
	private final String	pricePerLitre;
	private final String	quantity;
	/**
	 * The only mutable field. MySQLiteHelper.deleteProduct acts on the value already stored here,
	 * so callers lower it with setNumberQty first.
	 */
	private int			numberQty;
	public boolean			cheapestPerLitre;
	public boolean			cheapestPerUnity;
	
	public Product(String name, String link, String brand, String pricePerUnit, String pricePerLitre, String quantity, int numberQty)
	{
		this.name = name;
		this.link = link;
		this.brand = brand;
		this.pricePerUnit = pricePerUnit;
		this.pricePerLitre = pricePerLitre;
		this.quantity = quantity;
		this.numberQty = numberQty;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getLink()
	{
		return link;
	}
	
	public String getBrand()
	{
		return brand;
	}
	
	public String getPricePerUnit()
	{
		return pricePerUnit;
	}
	
	public String getPricePerLitre()
	{
		return pricePerLitre;
	}
	
	public String getQuantity()
	{
		return quantity;
	}
	
	public int getNumberQty()
	{
		return numberQty;
	}
	
	public void setNumberQty(int numberQty)
	{
		this.numberQty = numberQty;
	}
}
