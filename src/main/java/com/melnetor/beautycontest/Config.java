/*
 * Global debug switch; it is public and not final, so any code can change it at run time.
 */
package com.melnetor.beautycontest;

public class Config {

    public static boolean DEBUG = true;
}
