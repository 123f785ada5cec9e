/*
 * Stand-in for com.youth.banner 1.4.x (no registry serves it): told which page of the banner was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
