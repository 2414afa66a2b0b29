/*
 * Puts the little friends overlay on the main Activity and drives it from lifecycle calls and from
 * RxBus messages tagged "MAGIC_VIEW". init subscribes, and onCreate inflates the overlay, builds a
 * LittleFriendsManager and loads the svga. onResume starts playback, onPause pauses it, and
 * onDestroy drops the manager. Each message plays an effect by type and value; type 13 first opens
 * the recommended app when there is one.
 */
package com.jalnoren.plugin.magicview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.plugin.magicview.common.MagicViewMessageBean;
import com.jalnoren.plugin.magicview.littlefriends.LittleFriendsManager;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.LittleFriendsRecommendAppBean;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.LittleFriendsRecommendAppManager;
import com.jalnoren.utils.MarketUtil;
import com.jalnoren.utils.RxBus;

import rx.Subscription;

/**
 * MagicView 插件：主界面创建时把小伙伴（LittleFriendsManager 的容器）放到主界面上并载入 svga，主界面恢复时开始播放，
 * 暂停时停止；RxBus "MAGIC_VIEW" 消息：13 推荐应用，并按消息的类型播放动效
 */
public class PluginMagicView extends BasePlugin {

    /** 小伙伴放到主界面上的时间 */
    public static long initMagicViewTime;
    /** 在游戏中时小伙伴不播放 */
    public static boolean isAtGame;

    /**
     * The subscription is static, so a repeated init, even from a new plugin instance, cancels the
     * previous subscription instead of adding a second handler.
     */
    private static Subscription subscription;

    private LittleFriendsManager littleFriendsManager;

    @Override
    public void init() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = RxBus.get().toObservable("MAGIC_VIEW", MagicViewMessageBean.class).subscribe(this::onMessage);
    }

    @Override
    public void onCreate() {
        Activity main = App.get().mainActivity;
        if (main == null) {
            return;
        }
        View view = View.inflate(main, R.layout.magic_view_little_friends, null);
        // addContentView layers the overlay over the existing content instead of replacing it.
        main.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        littleFriendsManager = new LittleFriendsManager(view.findViewById(R.id.little_friends_container));
        initMagicViewTime = System.currentTimeMillis();
        littleFriendsManager.loadSvga();
    }

    @Override
    public void onResume() {
        if (littleFriendsManager != null) {
            littleFriendsManager.startPlayback();
        }
    }

    @Override
    public void onPause() {
        if (littleFriendsManager != null) {
            littleFriendsManager.onPause();
        }
    }

    @Override
    public void onDestroy() {
        littleFriendsManager = null;
    }

    private void onMessage(MagicViewMessageBean message) {
        // Messages that arrive before onCreate, when there is no main Activity, or after onDestroy
        // are dropped.
        if (littleFriendsManager == null) {
            return;
        }
        if (message.type == 13) {
            LittleFriendsRecommendAppBean app = LittleFriendsRecommendAppManager.getInstance().getRecommendApp();
            if (app != null) {
                // Only the appKey is filled in; the other two constructor arguments are empty
                // strings.
                MarketUtil.openRecommendApp(new OpenAppBean("", app.appKey, ""));
            }
        }
        // Type 13 also reaches this line, so it plays its effect as well.
        littleFriendsManager.playById(message.type, message.value);
    }
}
