/*
 * Mutable bean; type stays null until setType is called, and amount can be set but has no getter
 * here.
 */
package com.nd.commplatform.entry;

/**
 * The currency an app sells in: the 91 bean or the app's own currency, with its name, amount and
 * unit (its description).
 */
public class NdVirtualCurrency {
	public enum CurrencyType {
		BEAN91, CUSTOM
	}

	private CurrencyType type;
	private String name;
	private int amount;
	private String description;

	public CurrencyType getType() {
		return type;
	}

	public void setType(CurrencyType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns description, so getUnit and getDescription always agree, and setDescription changes
	 * both.
	 */
	public String getUnit() {
		return description;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
