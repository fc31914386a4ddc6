package com.ralvanix.dpwork.annotation.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a public field of the application: filled with a Dove built from these settings.
 * globalParams and headers entries are "key:value".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DoveInit {
    String url();

    Class<?> interfaceClass();

    String[] globalParams() default {};

    String[] headers() default {};

    int connectTime();

    int disConnectTime();
}
