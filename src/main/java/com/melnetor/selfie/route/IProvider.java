package com.melnetor.selfie.route;

/**
 * One module's route table: maps a route key to the full class name of its activity, or null when
 * the module has no such key.
 */
public interface IProvider {
    String build(String url);
}
