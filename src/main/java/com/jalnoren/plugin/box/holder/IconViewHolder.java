/*
 * Holds one box item's views: the icon and the download and installed tag views, looked up once so
 * binding reuses them through the getters.
 */
package com.jalnoren.plugin.box.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.plugin.box.R;

/**
 * 盒子图标的 ViewHolder：图标与「下载」「安装」标记
 */
public class IconViewHolder extends RecyclerView.ViewHolder {

    private final ImageView iconImage;
    private final View downloadTag;
    private final View downloadedTag;

    /**
     * findViewById returns null for an id absent from the item layout, and the getter would then
     * hand that null on.
     */
    public IconViewHolder(View itemView, int mode, boolean isPortrait) {
        super(itemView);
        iconImage = itemView.findViewById(R.id.iv_box_icon);
        downloadTag = itemView.findViewById(R.id.tv_box_download_tag);
        downloadedTag = itemView.findViewById(R.id.tv_box_downloaded_tag);
    }

    public View getItemView() {
        return itemView;
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public View getDownloadTag() {
        return downloadTag;
    }

    public View getDownloadedTag() {
        return downloadedTag;
    }
}
