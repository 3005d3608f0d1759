/*
 * Holds one app's Android package name, kept under the nested class WeChat.
 */
package app.core.base.common.config;

public final class Constants {

    public static final class WeChat {
        public static final String PACKAGE_NAME = "com.tencent.mm";
    }
}
