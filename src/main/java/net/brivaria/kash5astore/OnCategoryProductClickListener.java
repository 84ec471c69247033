/*
 * Click callback type of the category listing grid; the adapter only stores it.
 */
package net.brivaria.kash5astore;

public interface OnCategoryProductClickListener {
}
