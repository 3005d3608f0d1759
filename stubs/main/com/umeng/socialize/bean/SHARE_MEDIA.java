// Stand-in for the share SDK's platforms.
package com.umeng.socialize.bean;

/**
 * Only two platforms here. The SDK's enum also lists others such as QQ and SINA.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
