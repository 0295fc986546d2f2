package listener;

import com.youth.banner.listener.OnBannerListener;

/**
 * Click on a banner image: onBannerClick gets the index of the image, in the order the images
 * were given to the banner.
 */
public interface BannerClickListener extends OnBannerListener {
}
