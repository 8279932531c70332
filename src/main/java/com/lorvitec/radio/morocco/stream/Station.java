package com.lorvitec.radio.morocco.stream;

/**
 * One entry of the station feed; Gson fills the fields from the feed's keys of the same names.
 */
public class Station {

    public String name;
    /** Stream URL; the store package id for type 1; the file path for type 2. */
    public String url;
    public String logo;
    public String category;
    /** 0 radio station, 1 app entry, 2 recording. */
    public int type;
    /** 1 when the station is a favourite, else 0. */
    public int favourite;

    public String getCategory() {
        return category;
    }
}
