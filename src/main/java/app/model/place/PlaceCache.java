package app.model.place;

import e.b.b.b.h.b;

import java.util.List;

/**
 * Shared static state: loaded starts false and places stays null until assigned.
 */
public class PlaceCache {
    public static boolean loaded = false;
    public static List<b> places;
}
