/*
 * Picks the package name for an icon, falling back to the icon file name without its extension
 * when appKey is null or empty.
 */
package com.jalnoren.plugin.box.util;

import android.text.TextUtils;

import com.jalnoren.plugin.box.bean.IconViewBean;
import com.jalnoren.utils.StringUtil;

/**
 * 图标数据
 */
public class IconBeanUtil {

    /** 应用包名；没有时取图标的文件名（图标以包名命名） */
    public static String getAppKey(IconViewBean bean) {
        return TextUtils.isEmpty(bean.getAppKey()) ? StringUtil.getFileNameWithOutExtension(bean.getIconPath()) : bean.getAppKey();
    }
}
