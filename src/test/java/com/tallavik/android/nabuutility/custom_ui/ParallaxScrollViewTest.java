/*
 * Builds a ParallaxScrollView in code from an attribute set, places an inner layout with three
 * children in it, scrolls by 200 and checks how far each child is shifted.
 */
package com.tallavik.android.nabuutility.custom_ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tallavik.android.nabuutilitylite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The layout attributes reach ParallaxScrollView through resources.Styleable and set how its layers move. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParallaxScrollViewTest {

    @Test
    public void attributesSetTheLayersAndTheirOffsets() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.parallax_factor, "2")
                .addAttribute(R.attr.inner_parallax_factor, "2")
                .addAttribute(R.attr.parallax_views_num, "2")
                .build();
        ParallaxScrollView scroll = new ParallaxScrollView(RuntimeEnvironment.getApplication(), attrs);
        LinearLayout inner = new LinearLayout(RuntimeEnvironment.getApplication());
        View[] children = new View[3];
        for (int i = 0; i < children.length; i++) {
            children[i] = new View(RuntimeEnvironment.getApplication());
            inner.addView(children[i]);
        }
        scroll.addView(inner);
        // The view isn't inflated from XML here, so onFinishInflate is called by hand before
        // scrolling.
        scroll.onFinishInflate();

        scroll.onScrollChanged(0, 200, 0, 0);
        // 200 divided by parallax_factor 2 gives 100 for the first layer; the second layer is
        // divided again by inner_parallax_factor 2, giving 50.
        assertEquals(100f, children[0].getTranslationY(), 0.01f);
        assertEquals(50f, children[1].getTranslationY(), 0.01f);
        // The third child is past parallax_views_num 2, so it stays in place.
        assertEquals(0f, children[2].getTranslationY(), 0.01f);
    }
}
