package com.brivadex.activities;

/**
 * The sort and filter screen of the first filter version (pref filter_version "filter_v1.0"):
 * the same screen as FilterActivity3.
 */
public class FilterActivity2 extends FilterActivity3 {
}
