/*
 * Declares what a view that displays a list of icon beans must support, from replacing or clearing
 * the whole list to index-based insertion, update and removal.
 */
package com.jalnoren.plugin.box.icon;

import com.jalnoren.plugin.box.bean.IconViewBean;

import java.util.List;

public interface IconListView {

    void setIcons(List<IconViewBean> iconViewBeans);

    void clearIcons();

    void addIcons(List<IconViewBean> iconViewBeans);

    void addIconsAt(List<IconViewBean> iconViewBeans, int index);

    void updateIcons(List<IconViewBean> iconViewBeans, int index);

    void setIconAt(List<IconViewBean> iconViewBeans, int index);

    void removeIcon(int index);

}
