/*
 * Abstract view base that obliges each subclass to accept a packed int color through setColor.
 */
package com.pelraro.ledshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbstractColorView extends View
{
    public AbstractColorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public abstract void setColor(int color);
}
