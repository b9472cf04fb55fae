/*
 * One trajectory point with a value s and coordinates; get returns them as {X, Y}.
 */
package com.telmetor.bnf.dl.video.model;

import java.io.Serializable;

public class GoodsRoute implements Serializable{

    public int s;
    public float Y;
    public float X;

    public float[] get() {
        return new float[]{X, Y};
    }
}
