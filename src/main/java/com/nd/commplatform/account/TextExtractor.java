/*
 * Pulls the searchable text out of an entity for filtering and indexing.
 */
package com.nd.commplatform.account;

/**
 * 说明：从实体类中提取用于搜索的字符串
 */
public interface TextExtractor {
	
	String extractText(Object entity);
}
