/*
 * Extends Category with a lastid string and a header picture.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.Category;
import com.telmetor.bnf.model.PicItem;

public class CategoryImp extends Category {
    public String lastid;
    public PicItem headPic;

}
