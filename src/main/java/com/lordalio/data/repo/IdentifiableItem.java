/*
 * Lets code that keeps items in maps read an item's integer id without knowing the item's type.
 */
package com.lordalio.data.repo;

/**
 * An item kept in a CommonDataManager map under its id.
 */
public interface IdentifiableItem {

	int getId();
}
