/*
 * Serializable holder carrying one value of each basic type between screens.
 */
package com.ralvanix.dpwork.data;

import java.io.Serializable;

/**
 * DpScreen 传递参数类
 * 用于单个传值
 */
public class bData implements Serializable {
    public int i = 0;
    public float f = 0f;
    public long l = 0;
    public String s = "";
    public boolean b = false;
}
