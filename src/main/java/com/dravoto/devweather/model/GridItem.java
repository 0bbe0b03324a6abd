package com.dravoto.devweather.model;

/**
 * Plain holder of a title and an int icon; no behavior.
 */
public class GridItem {

    public String title;

    public int icon;
}
