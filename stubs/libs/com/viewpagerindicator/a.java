// Stand-in for ViewPagerIndicator's PageIndicator interface (not served), under the short name the
// code calls: an indicator bound to a ViewPager.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface a {

    void setViewPager(ViewPager view);
}
