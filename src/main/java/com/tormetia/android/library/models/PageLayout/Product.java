package com.tormetia.android.library.models.PageLayout;

import org.json.JSONObject;

/**
 * What a product card shows.
 */
public class Product {
	private final String _name, _imageUrl, _price, _tagline, _rating, _promoBadge;

	public Product(JSONObject json) {
		_name = json.optString("name");
		_imageUrl = json.optString("imageUrl", null);
		_price = json.optString("price");
		_tagline = json.optString("tagline");
		_rating = json.optString("rating");
		_promoBadge = json.optString("promoBadge");
	}

	public String getName() {
		return _name;
	}

	public String getImageUrl() {
		return _imageUrl;
	}

	public String getPrice() {
		return _price;
	}

	public String getTagline() {
		return _tagline;
	}

	public String getRating() {
		return _rating;
	}

	public String getPromoBadge() {
		return _promoBadge;
	}
}
