package com.ralvanix.dpwork.util;

import com.ralvanix.dpwork.annotation.DpMainScreen;

import java.util.List;

public class AnnotationUtil {

    /**
     * The first class in the list that carries @DpMainScreen; null when none does.
     */
    public static Class<?> findDpInitAnnotation(List<Class<?>> classList) {
        for (Class<?> aClass : classList) {
            if (aClass.isAnnotationPresent(DpMainScreen.class)) {
                return aClass;
            }
        }
        return null;
    }
}
