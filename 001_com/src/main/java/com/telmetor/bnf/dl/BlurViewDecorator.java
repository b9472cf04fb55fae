package com.telmetor.bnf.dl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A decorator View which can be injected into the View hierarchy in order to interact with a {@link BlurringView}
 * A {@link View} implementing this class will be visible on top of the blurred version of the {@link #setBlurredView(View) view}
 */
public abstract class BlurViewDecorator extends View {

    /**
     * Constructs a new decorator for the given {@link View}
     * @param context
     * @param attrs
     */
    public BlurViewDecorator(Context context, AttributeSet attrs) {
        // LayoutInflater calls a subclass's (Context, AttributeSet) constructor, so subclasses
        // used in XML need one that reaches here.
        super(context, attrs);
    }

    /**
     * defStyle lets a subclass apply a default style attribute.
     */
    public BlurViewDecorator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For decorators created in code, with no XML attributes.
     */
    public BlurViewDecorator(Context context) {
        super(context);
    }

    /**
     * Called when {@link BlurringView#invalidate()} is executed
     */
    abstract public void invalidateSelf();


    /**
     * Sets the {@link View} that needs to be blurred
     * @param view the {@link View} to blur
     */
    abstract public void setBlurredView(View view);

    /**
     * Sets the downsample factor of the blurred image
     * @param factor
     */
    abstract public void setDownsampleFactor(int factor);

    /**
     * Sets the color to drawn over the blurred view
     * @param color expected to use transparent color
     */
    abstract public void setOverlayColor(int color);

    /**
     * Sets the radius of the gaussian blur
     * @param radius
     */
    abstract public void setBlurRadius(int radius);
    
}
