/*
 * Stores a rectangle as integer width, height and x, y position. Setters that take floats truncate
 * them toward zero, and copy returns an independent instance.
 */
package com.dravidor.model;

import java.io.Serializable;

public class ImageItem implements Serializable{

    public int width;
    public int height;
    public int x;
    public int y;

    public ImageItem(){}

    public ImageItem(int width, int height, int x, int y){
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    /**
     * Each float is cast to int, so 12.9 becomes 12 and -0.5 becomes 0.
     */
    public ImageItem(float width, float height, float x, float y){
        this.width = (int)width;
        this.height = (int)height;
        this.x = (int)x;
        this.y = (int)y;
    }

    /**
     * Copies position as well as size from item.
     */
    public void resize(ImageItem item){
        this.width = item.width;
        this.height = item.height;
        this.x = item.x;
        this.y = item.y;
    }

    public void update(float x, float y){
        this.x = (int)x;
        this.y = (int)y;
    }

    public void updateDelta(float dx, float dy){
        // The compound assignment casts the float sum back to int, so x 5 plus dx 0.7 leaves x at
        // 5.
        this.x += dx;
        this.y += dy;
    }

    public void updateY(float y){
        this.y = (int)y;
    }

    public void update(float x, float y, int width, int height){
        this.width = width;
        this.height = height;

        this.x = (int)x;
        this.y = (int)y;
    }

    public ImageItem copy(){
        return new ImageItem(width, height, x, y);
    }
}
