package com.tormetia.android.library.enumerator;

/**
 * The CMS widget types, matched exactly by name; any other type is Unknown.
 */
public enum PageLayoutWidgetType {
	BreadBox, ProductCardCarouselPrice, ProductCardCarouselTagLine, ProductCardCarouselRating,
	ProductCardCarouselRatingVert, ProductCardCarouselPromoBadgeVert, ProductCardCarouselPriceVert,
	/**
	 * Matching is case-sensitive, so the two spellings of the tagline vertical carousel are
	 * separate types.
	 */
	ProductCardCarouselTagLineVert, ProductCardCarouselTaglineVert, BlankHtml, Unknown;

	public static PageLayoutWidgetType fromString(String type) {
		for (PageLayoutWidgetType value : values()) {
			// A null type matches nothing and gives Unknown.
			if (value.name().equals(type)) {
				return value;
			}
		}
		return Unknown;
	}
}
