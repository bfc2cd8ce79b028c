package com.ixrovio.library.model;

/**
 * A country of the region data.
 */
public class CountryBean extends BaseRegionBean {
}
