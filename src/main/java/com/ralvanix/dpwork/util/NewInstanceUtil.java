/*
 * Creates an object through a class's no-argument constructor, returning null when that
 * constructor is inaccessible or the class can't be instantiated.
 */
package com.ralvanix.dpwork.util;

public class NewInstanceUtil {

    public static Object newInstance(Class c){
        Object object = null;
        try {
            object = c.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return object;
    }
}
