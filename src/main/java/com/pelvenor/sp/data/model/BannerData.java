package com.pelvenor.sp.data.model;

/**
 * Reply of /admin/getDriverBanners. The home screen reads none of its fields.
 */
public class BannerData {
}
