// Stand-in for ViewPagerIndicator's PageIndicator interface (not served): an indicator bound to a
// ViewPager.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * The library's interface also extends OnPageChangeListener.
 */
public interface PageIndicator {

    void setViewPager(ViewPager view);
}
