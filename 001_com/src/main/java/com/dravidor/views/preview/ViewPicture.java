package com.dravidor.views.preview;

import com.telmetor.bnf.model.Picture;

/**
 * A picture plus the window bounds of the view that showed it, so the preview can zoom in from
 * and back out to that view. The bounds stay 0 when no view matched the picture.
 */
public class ViewPicture extends Picture {
    public int viewLeft;
    public int viewTop;
    public int viewWidth;
    public int viewHeight;

    public ViewPicture() {
    }
}
