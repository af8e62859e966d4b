package com.tormetia.android.library.models.PageLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Widget {
	private final String _type;
	private final Link _link;
	private final int _breadBoxHeight;
	private final ArrayList<BreadBoxLink> _links = new ArrayList<BreadBoxLink>();
	private final ArrayList<Product> _products = new ArrayList<Product>();

	public Widget(JSONObject json) throws JSONException {
		_type = json.optString("type", null);
		JSONObject link = json.optJSONObject("link");
		_link = link == null ? null : new Link(link);
		_breadBoxHeight = json.optInt("breadBoxHeight");
		JSONArray links = json.optJSONArray("links");
		for (int i = 0; links != null && i < links.length(); i++) {
			_links.add(new BreadBoxLink(links.getJSONObject(i)));
		}
		JSONArray products = json.optJSONArray("products");
		for (int i = 0; products != null && i < products.length(); i++) {
			_products.add(new Product(products.getJSONObject(i)));
		}
	}

	public String getType() {
		return _type;
	}

	public Link getLink() {
		return _link;
	}

	public int getBreadBoxHeight() {
		return _breadBoxHeight;
	}

	public ArrayList<BreadBoxLink> getLinks() {
		return _links;
	}

	public ArrayList<Product> getProducts() {
		return _products;
	}
}
