/*
 * Holds one category or occasion entry: the JSON key as title, its display name, and a sort order.
 * Static helpers sort lists of these entries and map a display name back to its key.
 */
package pl.tallatia.eurofloris.type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProductListItem {

	private String name;
	private String title;
	private Integer order;

	public ProductListItem(String title, String name, int order) {
		this.title = title;
		this.name = name;
		this.order = order;
	}

	public Integer getOrder() {
		return order;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}


	public static ArrayList<ProductListItem> sortProductListItemAscByOrder(ArrayList<ProductListItem> products) {
		Collections.sort(products, new Comparator<ProductListItem>() {
			public int compare(ProductListItem one, ProductListItem other) {
				return one.getOrder().compareTo(other.getOrder());
			}
		});
		return products;
	}

	/**
	 * Returns the title of the first item whose name equals name; with no match it throws
	 * StringIndexOutOfBoundsException instead of returning null.
	 */
	public static String findTitleByProductName(String name, ArrayList<ProductListItem> items) {
		for (ProductListItem item : items) {
			if (item.getName().equals(name)) {
				return item.getTitle();
			}
		}
		throw new StringIndexOutOfBoundsException();
	}

}
