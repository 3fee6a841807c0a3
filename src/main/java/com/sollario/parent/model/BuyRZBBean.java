/*
 * Gson model of a product list that is also Serializable, so it can be handed to another screen.
 * Each nested class implements Serializable as well, because serialization walks the whole tree
 * from data down to the records.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 购买智宝的商品清单（作为 Serializable 的 "buy_rzb" 传给确认购买界面）
 */
public class BuyRZBBean extends ResponeBase implements Serializable {

	@SerializedName("data")
	public GoodList data;

	public class GoodList implements Serializable {

		@SerializedName("records")
		public List<GoodListRecords> records;

		public class GoodListRecords implements Serializable {

			/**
			 * "Y" = base product
			 */
			@SerializedName("is_base")
			public String is_base;

			@SerializedName("price")
			public float price;

			@SerializedName("name")
			public String name;

		}
	}

}
