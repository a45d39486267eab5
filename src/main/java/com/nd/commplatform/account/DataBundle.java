/*
 * Carries a type code, a group and an index (both -1 when built from the type alone) and a raw
 * HashMap of named attributes.
 */
package com.nd.commplatform.account;

import java.util.HashMap;

public class DataBundle {
	protected int type;
	protected int group, index;
	
	protected HashMap attributes;
	
	public DataBundle(int type){
		this(type, -1, -1);
	}
	
	public DataBundle(int type, int group, int index){
		this.type = type;
		this.group = group;
		this.index = index;
		
		attributes = new HashMap();
	}
	
	public int getType(){
		return type;
	}
	
	public Object getAttribute(String key){
		return attributes.get(key);
	}
	
	/**
	 * Returns the value previously mapped to the key, or null; after release the map is null, so
	 * every attribute call then throws NullPointerException.
	 */
	public Object setAttribute(String key, Object value){
		attributes.remove(key);
		return attributes.put(key, value);
	}
	
	public Object removeAttribute(String key){
		return attributes.remove(key);
	}
	
	public void release(){
		attributes = null;
	}
}
