/*
 * Serves search pages over HTTP from two fixed in-memory catalogues. A request to one of two known
 * paths takes its search text from the Q or k parameter, keeps the products whose name contains
 * that text, ignoring case, and renders them as HTML; every other path gets 404 "Not found".
 */
package stores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Jumbo and Continente sites, which can't be reached from here: a small HTTP
 * server that answers the two search pages that logic.Jumbo and logic.Continente fetch, from a
 * small catalogue of its own, in the markup that each scraper reads. Point the JVM's proxy at it
 * (http.proxyHost=localhost, http.proxyPort=its port).
 * Start: java stubs/stores/StoreStub.java PORT
 */
public class StoreStub
{
	// name, brand, quantity, price per unit, price per litre or kilo (empty where the store shows none)
	private static final String[][]	JUMBO = {
		{"Leite Meio Gordo", "Mimosa", "1 lt", "0.79", "0.79/lt"},
		{"Leite Magro", "Agros", "6 x 1 lt", "4.50", "0.75/lt"},
		{"Leite Achocolatado", "Ucal", "250 ml", "0.65", "2.60/lt"},
		{"Leite Creme", "Royal", "1 un", "1.19", ""},
		{"Arroz Agulha", "Cigala", "1 kg", "1.49", "1.49/kg"}};
	private static final String[][]	CONTINENTE = {
		{"Leite de Cabra", "Continente", "1 lt", "", ""},
		{"Leite Meio Gordo", "Continente", "1 lt", "0.69", "0.69/lt"},
		{"Leite Achocolatado", "Mimosa", "200 ml", "0.55", "2.75/lt"},
		{"Leite Magro Pack", "Continente", "6 x 1 lt", "3.90", "0.65/lt"},
		{"Azeite Virgem Extra", "Gallo", "75 cl", "5.49", "7.32/lt"}};
	
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
	}
	
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", StoreStub::answer);
		server.start();
		return server;
	}
	
	private static void answer(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String page = null;
		if (path.equals("/Frontoffice/ContentPages/CatalogSearch.aspx"))
			page = jumbo(param(query, "Q"));
		else if (path.equals("/pt-pt/public/Pages/searchresults.aspx"))
			page = continente(param(query, "k"));
		byte[] body = (page == null ? "Not found" : "<html><body>\n" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
	
	private static String param(String query, String name)
	{
		for (String pair : query == null ? new String[0] : query.split("&"))
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return "";
	}
	
	private static boolean matches(String[] product, String text)
	{
		return product[0].toLowerCase().contains(text.toLowerCase());
	}
	
	// One a.titProd, div.titMarca, div.gr and div.holderPreco per product inside div.produtoGrelha;
	// the price holder's element children are its child nodes 1 and 3.
	private static String jumbo(String text)
	{
		StringBuilder html = new StringBuilder();
		for (int i = 0; i < JUMBO.length; i++)
		{
			String[] p = JUMBO[i];
			if (!matches(p, text))
				continue;
			int dot = p[3].indexOf('.');
			html.append("<div class=\"produto\">\n<a class=\"titProd\" href=\"http://www.jumbo.pt/Frontoffice/ContentPages/CatalogProduct.aspx?id=")
				.append(i).append("\">").append(p[0]).append("</a>\n<div class=\"titMarca\">").append(p[1])
				.append("</div>\n<div class=\"gr\">").append(p[2]).append("</div>\n<div class=\"holderPreco\">\n<span class=\"preco\">")
				.append(p[3], 0, dot).append("<sup>").append(p[3].substring(dot)).append(" €</sup></span>\n<span class=\"precoLt\">€ ")
				.append(p[4]).append("</span>\n</div>\n</div>\n");
		}
		return html.length() == 0 ? "<p>Sem resultados</p>\n" : "<div class=\"produtoGrelha\">\n" + html + "</div>\n";
	}
	
	// div.productTitleDescription holds the title (its child node 1, a div with the link) and the
	// brand (its second element), followed by div.productSubtitle, div.pricePerUnit, div.pricePerLitre.
	private static String continente(String text)
	{
		StringBuilder html = new StringBuilder();
		for (int i = 0; i < CONTINENTE.length; i++)
		{
			String[] p = CONTINENTE[i];
			if (!matches(p, text))
				continue;
			html.append("<div class=\"productImage\"></div>\n<div class=\"productTitleDescription\">\n<div class=\"title\"><a href=\"http://www.continente.pt/pt-pt/public/Pages/ProductDetail.aspx?ProductId=")
				.append(i).append("\">").append(p[0]).append("</a></div>\n<div class=\"type\">").append(p[1])
				.append("</div>\n</div>\n<div class=\"productSubtitle\">").append(p[2]).append("</div>\n<div class=\"pricePerUnit\">")
				.append(p[3]).append(" €</div>\n<div class=\"pricePerLitre\">€ ").append(p[4]).append("</div>\n");
		}
		return html.length() == 0 ? "<p>Sem resultados</p>\n" : html.toString();
	}
}
