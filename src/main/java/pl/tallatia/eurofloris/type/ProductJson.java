/*
 * Downloads a product catalog JSON into the app cache directory and parses it into an in-memory
 * JSONObject that the query methods then read. Before any getter runs, call getJsonAndCache (or
 * have a cached file already present), and isJsonExist must then return true; until that happens
 * mainJsonObject is null. Queries read the top-level "categories", "occasions", "products" and
 * "main_products" entries and build ProductListItem and Product objects from them. Most getters
 * catch JSONException, print it, and return either null or the list collected so far.
 */
package pl.tallatia.eurofloris.type;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductJson {

	private final Context context;

	/**
	 * Set only by isJsonExist, and only when the cached file parses; it keeps the last
	 * successfully parsed document.
	 */
	private JSONObject mainJsonObject;

	private static final String URL = "https://www.shop.example/do/ef/itemsExport";

	public static final String TYPE_FLOWERS = "categories";
	public static final String TYPE_OCCASIONS = "occasions";

	public ProductJson(Context context) {
		this.context = context;
	}

	/**
	 * Streams the export to a fixed file in the cache directory, overwriting any earlier copy; any
	 * exception gives false, and the file may then be partial or absent.
	 */
	public boolean getJsonAndCache() {
		boolean success = false;
		try {

			// When a system property with this name is set, its value replaces the base host, so
			// the same path can be fetched from another server; otherwise the URL is unchanged.
			URL source = new URL(URL.replace("https://www.shop.example", System.getProperty("www.shop.example", "https://www.shop.example")));
			File file = new File(context.getCacheDir(), "euroflorist.txt");
			FileUtils.copyURLToFile(source, file);
			success = true;
		} catch (Exception e) {
		}

		return success;
	}

	/**
	 * Loads and parses in one step. True means mainJsonObject now holds the cached document. False
	 * means the file is missing, unreadable or not JSON, and mainJsonObject keeps its previous
	 * value.
	 */
	public boolean isJsonExist() {
		try {
			String json = getFileContentByFileName("euroflorist.txt");
			mainJsonObject = new JSONObject(json);
			return true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * title is a top-level key such as TYPE_FLOWERS or TYPE_OCCASIONS. Each child key becomes the
	 * item title, with its "name" and "order". Returns null, not an empty list, if any entry is
	 * malformed.
	 */
	public ArrayList<ProductListItem> getTitlesSorted(String title) {
		ArrayList<ProductListItem> items = new ArrayList<ProductListItem>();
		try {
			JSONObject categoryObject = mainJsonObject.getJSONObject(title);
			final Iterator<String> keys = categoryObject.keys();
			while (keys.hasNext()) {
				String category = keys.next();
				JSONObject jsonObjectTitle = categoryObject.getJSONObject(category);
				String name = jsonObjectTitle.getString("name");
				int order = jsonObjectTitle.getInt("order");
				ProductListItem item = new ProductListItem(category, name, order);
				items.add(item);
			}
			// Sorts the list in place by ascending order; entries with equal order keep the key
			// order in which the JSON object iterated them.
			return ProductListItem.sortProductListItemAscByOrder(items);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The result follows the key order of the "products" object, not the order of "main_products",
	 * and ids with no product entry are skipped. If a product entry is malformed, the products
	 * added before it are returned.
	 */
	public ArrayList<Product> getMainProducts() {
		ArrayList<String> mainProductIds = getMainProductIds();
		ArrayList<Product> mainProducts = new ArrayList<Product>();
		try {
			JSONObject allProductsObject = mainJsonObject.getJSONObject("products");
			final Iterator<String> products = allProductsObject.keys();
			while (products.hasNext()) {
				String productId = products.next();
				for (String mainProductId : mainProductIds) {
					if (productId.equals(mainProductId)) {
						Product product = getProductFromProducts(allProductsObject, productId);
						mainProducts.add(product);
						break;
					}
				}
			}
			return mainProducts;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainProducts;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<String> getCategoryProductIds(String searchedCategory) throws JSONException {
		ArrayList<String> mainCategories = new ArrayList<String>();
		mainCategories.add(ProductJson.TYPE_FLOWERS);
		mainCategories.add(ProductJson.TYPE_OCCASIONS);
		ArrayList<String> ids = new ArrayList<String>();

		for (String mainCategory : mainCategories) {
			JSONObject mainCategoryObject = mainJsonObject.getJSONObject(mainCategory);
			final Iterator<String> categories = mainCategoryObject.keys();
			while (categories.hasNext()) {
				String category = categories.next();
				if (category.equals(searchedCategory)) {
					JSONObject object = mainCategoryObject.getJSONObject(category);
					JSONArray jsonArrayProducts = object.getJSONArray("products");
					for (int i = 0; i < jsonArrayProducts.length(); i++) {
						String productId = jsonArrayProducts.getString(i);
						ids.add(productId);
					}
					return ids;
				}
			}
		}
		return ids;
	}

	/**
	 * Keeps the id order of the category's array. An id absent from "products", or a malformed
	 * product, adds a null element, because getProductById returns null in those cases.
	 */
	public ArrayList<Product> getProductsByCategory(String category) {
		ArrayList<Product> products = new ArrayList<Product>();
		try {
			ArrayList<String> ids = getCategoryProductIds(category);
			for (String id : ids) {
				products.add(getProductById(id));
			}
			return products;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return products;
	}

	public Product getProductById(String productId) {
		try {
			JSONObject allProductsObject = mainJsonObject.getJSONObject("products");
			return getProductFromProducts(allProductsObject, productId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Product getProductFromProducts(JSONObject jsonObjectProducts, String productId) throws JSONException {
		JSONObject jsonObjectProduct = jsonObjectProducts.getJSONObject(productId);
		// Every field read here is required: a missing key or a non-integer price makes getString
		// or getInt throw JSONException to the caller.
		Product product = new Product(productId, jsonObjectProduct.getString("photo_url"),
				jsonObjectProduct.getString("photo_small_url"), jsonObjectProduct.getString("short_description"), jsonObjectProduct.getString("name"),
				jsonObjectProduct.getString("name_en"), jsonObjectProduct.getInt("price_brutto"), jsonObjectProduct.getInt("vat"), true);

		// price_details is optional; without it, setProductDetails is not called here.
		if (jsonObjectProduct.has("price_details")) {
			JSONArray jsonArrayProductDetails = jsonObjectProduct.getJSONArray("price_details");
			ArrayList<ProductDetails> productDetails = new ArrayList<ProductDetails>();
			for (int j = 0; j < jsonArrayProductDetails.length(); j++) {
				JSONObject jsonObjectProductDetails = jsonArrayProductDetails.getJSONObject(j);
				ProductDetails productDetail = new ProductDetails(jsonObjectProductDetails.getInt("order"), jsonObjectProductDetails.getString("name"),
						jsonObjectProductDetails.getInt("value"));

				productDetails.add(productDetail);
			}
			product.setProductDetails(productDetails);
		}

		return product;
	}

	private ArrayList<String> getMainProductIds() {
		ArrayList<String> mainProductIds = new ArrayList<String>();
		try {
			JSONArray jsonArrayMainProducts = mainJsonObject.getJSONArray("main_products");
			for (int i = 0; i < jsonArrayMainProducts.length(); i++) {
				String productId = jsonArrayMainProducts.getString(i);
				mainProductIds.add(productId);
			}
			return mainProductIds;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainProductIds;
	}

	/**
	 * Read errors and a missing file both surface as FileNotFoundException, so callers need only
	 * one catch; the single-argument readFileToString decodes with the platform default charset.
	 */
	public String getFileContentByFileName(String filename) throws FileNotFoundException {
		File file = new File(context.getCacheDir(), filename);
		if (file.exists()) {
			try {
				return FileUtils.readFileToString(file);
			} catch (IOException e) {
				throw new FileNotFoundException("json not found");
			}
		} else {
			throw new FileNotFoundException("json not found");
		}
	}

	@SuppressWarnings("unused")
	private static Map<String, Integer> sortByComparator(Map<String, Integer> unsortMap, final boolean order) {
		List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(unsortMap.entrySet());
		// Sorting the list based on values
		Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
				if (order) {
					return o1.getValue().compareTo(o2.getValue());
				} else {
					return o2.getValue().compareTo(o1.getValue());
				}
			}
		});
		// Maintaining insertion order with the help of LinkedHashMap
		Map<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
		for (Map.Entry<String, Integer> entry : list) {
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}

}
