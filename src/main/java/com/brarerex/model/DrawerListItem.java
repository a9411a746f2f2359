/*
 * Plain mutable holder that pairs a display name with an image resource id and an int type, all
 * set by the constructor.
 */
package com.brarerex.model;

public class DrawerListItem {
    public String name;
    public int imageRes;
    public int type;

    public DrawerListItem(String name, int imageRes, int type) {
        this.name = name;
        this.imageRes = imageRes;
        this.type = type;
    }
}
