/*
 * Fallback parallax layer that moves its view with relative top and bottom offsets, remembering
 * the last whole-pixel offset it applied.
 */
package com.tallavik.android.nabuutility.custom_ui;

import android.view.View;

public final class ParallaxItem extends ParallaxLayer {

    final ParallaxScrollView parallaxScrollView;

    public ParallaxItem(ParallaxScrollView parallaxScrollView,View view) {
        super(view);
        this.parallaxScrollView = parallaxScrollView;
    }

    @Override
    protected final void applyOffset(View v, float offset) {
        // offsetTopAndBottom shifts relative to the current position, so the previous offset is
        // subtracted first: moving from 10 to 25 shifts the view by 15.
        v.offsetTopAndBottom((int) offset - this.offset);
        this.offset = (int) offset;
    }
}
