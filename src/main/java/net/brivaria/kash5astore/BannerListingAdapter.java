/*
 * Type of Home's unused banner adapter field. Home lays its banner rows out itself
 * (add_banner_section), so nothing creates an instance of this class.
 */
package net.brivaria.kash5astore;

public class BannerListingAdapter {
}
