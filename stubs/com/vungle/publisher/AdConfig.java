package com.vungle.publisher;

/** Stand-in for Vungle's AdConfig (play options); the app passes the global one unchanged. */
public class AdConfig {
}
