/*
 * Holds a named colour with one colour int per style key, such as default, dark or any other
 * string, built through `PSColorBuilder`, which always sets the default entry. `PSColor` keeps the
 * builder's own map rather than a copy, so its `addStyle`, later builder calls and the map from
 * `getColors` all change the same entries. `getColor` returns null for a style that was never
 * added.
 */
package com.sollario.reader_sdk.component.styling;

import androidx.annotation.ColorInt;

import java.util.HashMap;

public class PSColor {

	public static final String DEFAULT = "default";
	public static final String DARK = "dark";
	public static final String DYNAMIC = "dynamic";

	private String id;
	private HashMap<String, Integer> map;

	public PSColor(PSColor.PSColorBuilder builder) {
		this.id = builder.id;
		this.map = builder.map;
	}

	public void addStyle(String styleId, @ColorInt int colorRight) {
		map.put(styleId, colorRight);
	}

	public Integer getColor() {
		return getColor(PSColor.DEFAULT);
	}

	public Integer getColor(String colorStyle) {
		return map.get(colorStyle);
	}

	public Integer getColorDark() {
		return getColor(PSColor.DARK);
	}

	public HashMap<String, Integer> getColors() {
		return this.map;
	}

	public String getId() {
		return id;
	}

	public static class PSColorBuilder {

		private String id;
		private HashMap<String, Integer> map = new HashMap<>();

		public PSColorBuilder(final String id, @ColorInt int colorDefault) {
			this.id = id;
			addStyle(PSColor.DEFAULT, colorDefault);
		}

		public PSColor.PSColorBuilder addDarkStyle(@ColorInt int colorDark) {
			addStyle(PSColor.DARK, colorDark);
			return this;
		}

		public PSColor.PSColorBuilder addStyle(String styleId, @ColorInt int colorRight) {
			map.put(styleId, colorRight);
			return this;
		}

		/**
		 * Each built colour shares this builder's map, so two colours built from one builder share
		 * their styles.
		 */
		public PSColor build() {
			return new PSColor(this);
		}
	}
}
