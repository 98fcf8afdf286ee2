/*
 * Empty Serializable base class that the bean types here extend.
 */
package com.android.uct.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

}
