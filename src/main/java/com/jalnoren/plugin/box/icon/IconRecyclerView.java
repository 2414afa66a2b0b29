/*
 * Lays icons out in a RecyclerView, vertical in portrait and horizontal otherwise, and lets
 * callers edit them through IconListView. Every edit changes the icons list that was handed to
 * IconAdapter at construction and then notifies the adapter. The adapter therefore draws from that
 * same list.
 */
package com.jalnoren.plugin.box.icon;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalnoren.plugin.box.adapter.IconAdapter;
import com.jalnoren.plugin.box.bean.IconViewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 盒子的图标列表：竖屏时纵向、横屏时横向排列，按 mode 由 IconAdapter 绘制与处理点击
 */
public class IconRecyclerView extends RecyclerView implements IconListView {

    /**
     * This list is shared with the adapter, so edits must change its contents and never replace
     * it, or the adapter keeps drawing the old list.
     */
    private final List<IconViewBean> icons = new ArrayList<>();

    public IconRecyclerView(Context context, int mode, boolean isPortrait) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, isPortrait ? VERTICAL : HORIZONTAL, false));
        setAdapter(new IconAdapter(mode, icons, isPortrait));
    }

    @Override
    public void setIcons(List<IconViewBean> iconViewBeans) {
        icons.clear();
        icons.addAll(iconViewBeans);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void clearIcons() {
        icons.clear();
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void addIcons(List<IconViewBean> iconViewBeans) {
        icons.addAll(iconViewBeans);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void addIconsAt(List<IconViewBean> iconViewBeans, int index) {
        // index must be from 0 to the current size, or List.addAll throws
        // IndexOutOfBoundsException.
        icons.addAll(index, iconViewBeans);
        getAdapter().notifyDataSetChanged();
    }

    /** 换成新的列表，重绘 index 处的图标 */
    @Override
    public void updateIcons(List<IconViewBean> iconViewBeans, int index) {
        icons.clear();
        icons.addAll(iconViewBeans);
        getAdapter().notifyItemChanged(index);
    }

    /** 换成新的列表，并滚动到 index 处 */
    @Override
    public void setIconAt(List<IconViewBean> iconViewBeans, int index) {
        setIcons(iconViewBeans);
        scrollToPosition(index);
    }

    @Override
    public void removeIcon(int index) {
        // remove(int) removes by position; an index outside 0 to size minus 1 throws.
        icons.remove(index);
        getAdapter().notifyDataSetChanged();
    }
}
