package com.ralvanix.dpwork.data;

import java.io.Serializable;

/**
 * DpScreen 携带的传递参数类,必须继承这个类
 */
public class BaseData implements Serializable {
}
