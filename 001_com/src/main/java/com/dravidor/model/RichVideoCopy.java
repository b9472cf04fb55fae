/*
 * Pairs a play URL with a priority value.
 */
package com.dravidor.model;

import java.io.Serializable;

public class RichVideoCopy implements Serializable {

    public int priority;
    public String playurl;

}
