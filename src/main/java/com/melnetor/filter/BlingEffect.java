package com.melnetor.filter;

/**
 * Settings shared by every user of the bling filters.
 */
public class BlingEffect {
    /**
     * Set to true by the screens on each filter change. Only the GL renderer's sparkle layer read
     * it; the FilterView stand-in draws bling filters through their colour matrix alone.
     */
    public static boolean SAVE_MASK = false;
}
