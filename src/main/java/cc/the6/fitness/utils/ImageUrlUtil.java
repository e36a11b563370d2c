/*
 * Builds URLs for sized image variants by appending a size code to a base image URL. Each public
 * method fixes one code and delegates to getImgUrl, which returns null for a null or empty URL.
 */
package cc.the6.fitness.utils;

import cn.yohoutils.StringUtil;

/**
 * 基于图片URL以组装出不同尺寸的图片URL的工具类
 */
public class ImageUrlUtil {
	public static String get324x222Url(String url) {
        return getImgUrl(url, "0324x0222");
    }
	public static String get750x320Url(String url) {
        return getImgUrl(url, "0750x0320");
    }
	public static String get750x560Url(String url) {
        return getImgUrl(url, "0750x0560");
    }
	public static String get750x536Url(String url) {
        return getImgUrl(url, "0750x0536");
    }
	public static String get320Url(String url) {
        return getImgUrl(url, "0320x0320");
    }
    public static String get210Url(String url) {
        return getImgUrl(url, "0210x0210");
    }
    public static String get272x200Url(String url) {
        return getImgUrl(url, "0272x0200");
    }
    public static String get750x600Url(String url) {
        return getImgUrl(url, "0750x0600");
    }
    public static String get750x280Url(String url) {
        return getImgUrl(url, "0750x0280");
    }
    public static String get550x300Url(String url) {
        return getImgUrl(url, "0550x0300");
    }
    public static String get376x280Url(String url) {
        return getImgUrl(url, "0376x0280");
    }
    public static String get700Url(String url) {
        return getImgUrl(url, "0700x9999");
    }
    public static String get750x400Url(String url){
		return getImgUrl(url, "0750x0400");
    }
    private static String getImgUrl(String url, String size) {
        return StringUtil.isEmpty(url) ? null : url + "-" + size + ".1";
    }
}
