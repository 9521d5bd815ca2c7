package com.melnetor.selfie.route;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity with its route key. The key tables that Router reads are the
 * com.melnetor.router.SelfieAnnotationRoute$Builder$* providers, which list the same paths.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Activity {
    String path();
}
