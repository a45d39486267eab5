/*
 * Holds one shop product on top of NdBaseProductInfo. Fields are filled through setters and read
 * through getters, and a few getters read a field they share with another getter.
 */
package com.nd.commplatform.entry;

/**
 * A product of the app shop: ids, names, prices, fee and icon.
 */
public class NdProductInfo extends NdBaseProductInfo {
	private double rate;
	private String name;
	private String productId;
	/**
	 * Filled by setIconUri, not by setIcon, which writes unit instead.
	 */
	private String iconUri;
	private NdFeeInfo feeInfo;
	/**
	 * No method here assigns remark, so getRemark returns null on a new instance.
	 */
	private String remark;
	private String code;
	/**
	 * Backs both getPrice and getOriginPrice, so the two always return the same value; setPrice
	 * changes both.
	 */
	private double price;
	/**
	 * Written by setCategory; no getter here reads it.
	 */
	private String category;
	/**
	 * Backs both getProductName and getDescription, so setProductName changes both.
	 */
	private String productName;
	/**
	 * Filled only through setIcon and read through getUnit.
	 */
	private String unit;

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	/** The product's description (the reply's GoodsDesc, held as productName). */
	public String getDescription() {
		return productName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public NdFeeInfo getFeeInfo() {
		return feeInfo;
	}

	public void setFeeInfo(NdFeeInfo feeInfo) {
		this.feeInfo = feeInfo;
	}

	/** The price before the discount (the reply's OriginPrice, held as price). */
	public double getOriginPrice() {
		return price;
	}

	public String getRemark() {
		return remark;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}

	public String getUnit() {
		return unit;
	}

	/** The unit one piece of the product is counted in (the reply's Unit). */
	public void setIcon(String unit) {
		this.unit = unit;
	}
}
