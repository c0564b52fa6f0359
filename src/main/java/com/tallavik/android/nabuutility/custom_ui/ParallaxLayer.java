/*
 * Weakly holds one view and moves or fades it. On API 11 and later it uses the view's translation
 * and alpha properties. On older versions it uses the subclass's applyOffset and queued alpha
 * animations. Callers set translation and alpha, then call commitAnimations to apply whatever was
 * queued as one set.
 */
package com.tallavik.android.nabuutility.custom_ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ParallaxLayer {

    // View translation and alpha properties are available from API 11 on; older versions fall back to animations
    public static boolean hasNativeAnimations = Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB;

    /**
     * Last offset applied by applyOffset; subclasses use it to turn absolute offsets into relative
     * moves.
     */
    protected int offset=0;
    protected List<Animation> animations = new ArrayList<Animation>();

    /**
     * Weak so that a layer does not keep its view alive; every method returns early once the view
     * has been collected.
     */
    protected WeakReference<View> viewRef;

    public ParallaxLayer(View v) {
        this.viewRef = new WeakReference<>(v);
    }


    @SuppressLint("NewApi")
    public final void setTranslation(float offset) {

        View v = this.viewRef.get();
        if (v == null) {
            return;
        }
        if (hasNativeAnimations) {
            v.setTranslationY(offset);
        } else {
            applyOffset(v, offset);
        }

    }

    public final void setAlpha(float alpha) {
        View v = this.viewRef.get();

        if (v == null) {
            return;
        }

        if (hasNativeAnimations) {
            v.setAlpha(alpha);
        } else {
            // Start and end alpha are equal, so once committed the animation simply holds the view
            // at that value.
            AlphaAnimation a = new AlphaAnimation(alpha, alpha);
            addAnimation(a);
        }
    }


    private synchronized void addAnimation(Animation animation) {
        this.animations.add(animation);
    }

    protected final synchronized void commitAnimations() {
        View v = this.viewRef.get();

        if (v == null) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        for (Animation animation : animations) {
            if (animation != null){
                set.addAnimation(animation);
            }
        }
        // Zero duration with fill-after applies the final state at once and keeps it after the set
        // ends.
        set.setDuration(0);
        set.setFillAfter(true);
        v.setAnimation(set);
        set.start();
        // Cleared so the next commit carries only animations queued after this one.
        this.animations.clear();
    }

    protected abstract void applyOffset(View v,float offset);


}
