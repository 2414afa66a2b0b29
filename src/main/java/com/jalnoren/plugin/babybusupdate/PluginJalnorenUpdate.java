/*
 * Starts the forced-update check at init and shows UpdateManager's result in a dialog when the
 * main activity is created. The dialog appears only with a main activity and a pending update. Its
 * image comes from UpdateManager, and its update button opens the update link.
 */
package com.jalnoren.plugin.babybusupdate;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.babybusupdate.check.UpdateManager;
import com.ralbetec.jalnoren.R;

/**
 * 更新插件：启动时检查强制更新（结果与提示图存起来）；主界面创建时，有更新就弹出提示（提示图，「立即更新」
 * 到更新链接），强制更新时不能关闭
 */
public class PluginJalnorenUpdate extends BasePlugin {

    @Override
    public void init() {
        UpdateManager.INSTANCE.requestForceUpdate();
    }

    @Override
    public void onCreate() {
        Activity main = App.get().mainActivity;
        if (main == null || !UpdateManager.INSTANCE.hasUpdate()) {
            return;
        }
        boolean force = UpdateManager.INSTANCE.isForceUpdate();
        final Dialog dialog = new Dialog(main);
        dialog.setContentView(R.layout.update_dialog);
        // A forced update cannot be dismissed with the back key, and its close button is hidden
        // below.
        dialog.setCancelable(!force);
        ((ImageView) dialog.findViewById(R.id.iv_update_image)).setImageBitmap(UpdateManager.INSTANCE.getUpdateImage());
        // Tapping update leaves the dialog open.
        dialog.findViewById(R.id.tv_update_go).setOnClickListener(v -> UpdateManager.INSTANCE.goToUpdateLink());
        View close = dialog.findViewById(R.id.tv_update_close);
        close.setVisibility(force ? View.GONE : View.VISIBLE);
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
