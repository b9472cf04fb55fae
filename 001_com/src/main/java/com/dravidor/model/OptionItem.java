/*
 * Holds one answer option with its id, text, picture, vote count, link and answer flag.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.PicItem;

import java.io.Serializable;

public class OptionItem implements Serializable{

    public String optionId = "";
    public String optionValue = "";
    public PicItem picinfo;
    public int count = 0;
    public String h5url = "";
    public String answer = "";

    /**
     * Compares case-insensitively, so "y" also counts as right.
     */
    public boolean isRightAnswer(){
        return "Y".equalsIgnoreCase(answer);
    }
}
