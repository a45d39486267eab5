/*
 * Three independent strings, key, value and label, each null until set; nothing ties the label to
 * the key.
 */
package com.nd.commplatform.entry;

/**
 * A key, its value and its label.
 */
public class LabeledItem {
	private String key;
	private String value;
	private String label;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
