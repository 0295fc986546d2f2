/*
 * Stand-in for the Banner library's click listener (com.youth.banner.listener), which no registry
 * serves for the support library.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** The image at this index (from 0, in the order given to the banner) was clicked. */
    void onBannerClick(int position);
}
