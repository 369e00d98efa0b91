package com.jalnono.activeandroid.query;

/**
 * Provides a common interface for query methods that can be used in conjunction
 * with a select method.
 */
public interface Sqlable {
	/**
	 * Returns this part of a query as SQL text, so a select can append it.
	 */
	String toSql();
}
