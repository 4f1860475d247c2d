package com.belsato.hapseemate.device;

/**
 * One page of a shop banner: the address of its image.
 */
public class BannerItem {
    public String imageUrl;
}
