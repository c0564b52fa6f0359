package com.tallavik.android.nabuutility.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.tallavik.android.nabuutility.resources.Styleable;

import java.util.ArrayList;

/**
 * Scroll view that shifts and optionally fades the first children of its first child as the user
 * scrolls.
 */
public class ParallaxScrollView extends ScrollView {
    /**
     * Read from XML; inflation uses fewer views if the inner group has fewer children.
     */
    private int parallaxViewsNum = 1;//how much views should be parallax
    private float innerParallaxFactor = 1.9f;//increase offset of each parallax view by this factor
    private float parallaxFactor = 1.9f;//increase offset by this factor

    private float alphaFactor = -1;//1/value amount of alpha 1/100 at dp zoom

    private ArrayList<ParallaxLayer> parallaxViews = new ArrayList<>();//this parallax views

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);

    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Defaults here match the field initializers, so a missing attribute leaves the field
     * unchanged.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context
                .obtainStyledAttributes(attrs, Styleable.ParallaxScroll);
        parallaxFactor = a.getFloat(Styleable.ParallaxScroll_parallax_factor, 1.9f);
        alphaFactor = a.getFloat(Styleable.ParallaxScroll_alpha_factor, -1);
        innerParallaxFactor = a.getFloat(Styleable.ParallaxScroll_inner_parallax_factor, 1.9f);
        parallaxViewsNum = a.getInt(Styleable.ParallaxScroll_parallax_views_num, 1);
        // The TypedArray is pooled and must be recycled once the values are read.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //get parallax views from first inner child view group and save them
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup inner = (ViewGroup) getChildAt(0);
            // Only the first parallaxViewsNum children become layers, in child order.
            int parallaxCount = Math.min(parallaxViewsNum, inner.getChildCount());
            for (int i = 0; i < parallaxCount; i++) {
                ParallaxItem layer = new ParallaxItem(this, inner.getChildAt(i));
                parallaxViews.add(layer);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        //apply offsets to parallax view here
        float parallaxFactor = this.parallaxFactor;
        float alphaFactor = this.alphaFactor;
        for (ParallaxLayer layer : parallaxViews) {
            // For t=190 and factor 1.9 the first view moves 100px; the second uses 3.61, about
            // 52.6px.
            layer.setTranslation(t / parallaxFactor);//t/1.9 times slower, then scroll view actually is. Inner parallax views move even slower
            parallaxFactor *= innerParallaxFactor;

            // -1 is the default and turns fading off.
            if (alphaFactor != -1) {
                // For t=200 and alpha factor 1 the alpha is 0.5; at the top it stays fully opaque.
                layer.setAlpha(t <= 0 ? 1 : (100 / (t * alphaFactor)));
                alphaFactor /= this.alphaFactor;
            }
            // Applies any queued alpha animations; translation is already applied.
            layer.commitAnimations();
        }
    }
}
