/*
 * Plays a single character animation file as a chain of frame ranges. loadSvga parses the SVGA
 * asset once into a shared entity and sets a static loaded flag. Each showAnimations call waits
 * for that flag on a worker thread, then waits for MagicView to reach INIT_WAIT_MS since init. It
 * then appends its beans to animationQueue on the main thread, first clearing it and jumping to
 * the new first bean when resetPending is set. The step callback moves to the next bean when a
 * range ends, refilling with idle beans, and sprite frame content is limited to the ranges still
 * needed.
 */
package com.jalnoren.plugin.magicview.littlefriends;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.managers.ThreadManager;
import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.plugin.magicview.R;
import com.jalnoren.plugin.magicview.busand4logo.BusAndLogoState;
import com.jalnoren.plugin.magicview.common.MagicViewConfig;
import com.jalnoren.plugin.magicview.common.MagicViewMessageBean;
import com.jalnoren.plugin.magicview.common.MagicViewSVGAAnimationBean;
import com.jalnoren.plugin.magicview.common.MagicViewUtil;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.LittleFriendsRecommendAppBean;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.LittleFriendsRecommendAppConfig;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.LittleFriendsRecommendAppManager;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.MediaPlayerUtil;
import com.jalnoren.utils.NotchScreenUtil;
import com.jalnoren.utils.RxBus;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGAVideoSpriteEntity;
import com.superdo.magina.autolayout.util.LayoutUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jonathanfinerty.once.Once;

import org.jetbrains.annotations.NotNull;

/**
 * 功能: 小伙伴 SVGA 总控器.
 * <p>
 *     通过配置的队列将动效进行串联. 并处理特殊动效交互事件.
 * </p>
 */
public class LittleFriendsManager {

    /**
     * Minimum time after PluginMagicView.initMagicViewTime before showAnimations touches the view;
     * stopPlayback inside this window also sets skipNextStart.
     */
    private final static int INIT_WAIT_MS = 2000;

    private Context context;
    /**
     * True until the first startPlayback run gets past the load wait; that run picks the new-user
     * or startup greeting, and later runs pick one of the random lists.
     */
    private boolean firstLaunch;
    /**
     * Set by stopPlayback within the init window. It is consumed by the next showAnimations
     * main-thread step, which then drops its list without touching the view or the queue.
     */
    private boolean skipNextStart;
    /**
     * When true, the next showAnimations main-thread step stops sounds and the player, clears the
     * queue and starts the first new bean at once. It is written from worker and main threads,
     * hence volatile.
     */
    private volatile boolean resetPending;
    /**
     * Set by playById and startPlayback when they cut playback off; onStep sets it back to false
     * each time a bean reaches its end frame.
     */
    private volatile boolean animationInterrupted;
    /**
     * Bound to the looper of the constructing thread; every view change from worker threads is
     * posted through it.
     */
    private Handler handler;
    private LinearLayout container;
    /**
     * The one parsed file; every animation bean is a startFrame to endFrame range inside it.
     */
    private SVGAVideoEntity videoEntity;
    private SVGAImageView svgaImageView;
    /**
     * Separate overlay that receives taps on the character; the SVGA view itself gets no listener
     * here.
     */
    private View clickView;
    private PowerManager powerManager;
    /**
     * Beans waiting to play after currentAnimation, in order. It is filled on the main thread and
     * read by onStep and by sprite-frame rebuilds on worker threads, so a thread-safe queue is
     * used.
     */
    private BlockingQueue<MagicViewSVGAAnimationBean> animationQueue;
    /**
     * Bean whose frame range is now playing; onStep compares each reported frame with its
     * endFrame.
     */
    private volatile MagicViewSVGAAnimationBean currentAnimation;
    /**
     * IDs returned by MediaPlayerUtil.playSound, kept so hide and the reset path can stop every
     * sound still playing and then clear the list.
     */
    private List<Integer> soundIds;
    private final String svgaPath = "svga/qjqiqi_bones.svga";

    /**
     * Marked once per install after the new-user greeting is queued, so that greeting never
     * repeats.
     */
    private final String newUserOpenKey = "show_new_user_first_open_animation";
    /**
     * Holds the time of the last app open; selectStartupAnimation reads it to measure the gap
     * since then and rewrites it on each session.
     */
    private final String openAnimationKey = "show_open_animation";
    /**
     * Each of these keys holds the time its greeting was last shown; shouldShowToday compares that
     * time with today's date.
     */
    private final String birthdayAnimationKey = "show_birthday_animation_time";
    private final String festivalAnimationKey = "show_festival_animation_time";
    private final String exceedThreeDayKey = "show_exceed_three_day_animation_time";
    private final String withinThreeDayKey = "show_within_three_day_animation_time";
    /**
     * Throttle key for taps; its last-done time is compared against a 500 ms window.
     */
    private final String clickRepetitionKey = "little_friends_manger_click_repetition_check";

    /**
     * Static, so every instance and the static waitForLoad share it. Only a completed parse sets
     * it, and nothing in this class clears it.
     */
    private static boolean svgaLoaded = false;

    /**
     * Needs a container that holds both the SVGA view and the click overlay by id. The constructor
     * does not load the file; until loadSvga completes, every playback path waits in waitForLoad
     * and gives up after its timeout.
     */
    public LittleFriendsManager(LinearLayout container) {
        animationQueue = new LinkedBlockingQueue<>();
        resetPending = false;
        animationInterrupted = false;
        soundIds = new LinkedList<>();
        firstLaunch = true;
        skipNextStart = false;
        handler = new Handler();
        context = container.getContext();
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.container = container;
        svgaImageView = this.container.findViewById(R.id.little_friends_svga_image_view);
        clickView = this.container.findViewById(R.id.little_friends_svga_image_click_view);
        // onStep in this callback is what notices a bean's endFrame and moves on to the next bean,
        // so the queue only advances while frames are being reported.
        svgaImageView.setCallback(new AnimationCallback());
        clickView.setOnClickListener(new View.OnClickListener() {
            /**
             * 点击小伙伴区域.
             *
             * @param v 被点击的视图
             */
            @Override
            public void onClick(View v) {

                // 500毫秒内仅能点击 1 次
                if (Once.beenDone(500L, clickRepetitionKey)) {
                    // A tap that comes within 500 ms of the last accepted tap is ignored before
                    // any analytics or playback work.
                    return;
                }
                // Records this tap, so the 500 ms window starts again from the latest accepted
                // tap.
                Once.markDone(clickRepetitionKey);

                // 打点
                UmengAnalytics.get().sendEvent("32EBDAB0A196669055FF54589757BE38");

                // 检查推荐功能是否被禁用
                if (LittleFriendsRecommendAppConfig.disabled) {
                    // With recommendations disabled, a tap only sends the analytics event above
                    // and changes no animation.
                    return;
                }

                // Taps while the player is idle do nothing. During playback they either trigger
                // the recommendation or interrupt with the type 21 list.
                if (svgaImageView.isAnimating()) {
                    String animationName = currentAnimation.animationName;
                    // Only during one of these five named animations, and only if the recommend
                    // manager agrees, does the tap ask MagicView over RxBus to show the
                    // recommendation.
                    if (("qiqi_liwu1".equals(animationName) || "qiqi_liwu2".equals(animationName)
                            || "qiqi_liwu3".equals(animationName) || "qiqi_liwu6".equals(animationName)
                            || "qiqi_liwu4".equals(animationName))
                            && LittleFriendsRecommendAppManager.getInstance().shouldRecommend()) {
                        // 当前正在播放需要推荐应用的动效
                        // 通知 MagicView 推荐应用.
                        RxBus.get().post("MAGIC_VIEW", new MagicViewMessageBean(13, ""));
                        // 打点
                        UmengAnalytics.get().sendEvent("C9116CB2FBF2512710C553264F111322");
                        if (LittleFriendsRecommendAppManager.getInstance().getRecommendApp() != null) {
                            // The second analytics record carries the recommended app's key, so it
                            // is sent only when a recommended app exists.
                            AiolosAnalytics.get().recordEvent("C9116CB2FBF2512710C553264F111322", LittleFriendsRecommendAppManager.getInstance().getRecommendApp().appKey);
                        }
                        // Returns without calling playById, so the current animation and queue
                        // carry on untouched.
                        return;
                    }

                    // 未播放推荐动效, 插入交互动效 ID 21.
                    playById(21, "");
                }
            }
        });

        // 模式 2 且有刘海时, 顶部缩进刘海高度.
        if (MagicViewConfig.getMode() == 2 && NotchScreenUtil.hasNotch(context)) {
            // Applied once here; a later change of mode or of notch state is not checked again by
            // this class.
            LayoutUtil.adapterView4RL(container, 0, 0, 0, 0, NotchScreenUtil.getNotchUnitSize(context), 0);
        }


    }

    /**
     * 功能: 预加载 svga 文件并转化为内存格式.
     */
    public void loadSvga() {
        // The parse result arrives through the callback below. Until onComplete runs, videoEntity
        // is null and svgaLoaded is false.
        SVGAParser parser = new SVGAParser(context);
        parser.parse(svgaPath, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                // The entity is kept for all later playback; antialiasing is turned on once here
                // for the whole file.
                videoEntity = svgaVideoEntity;
                videoEntity.setAntiAlias(true);
                // Publishes the file's frame rate through a static field on
                // LittleFriendsAnimationProvider before any waiter is released.
                LittleFriendsAnimationProvider.fps = videoEntity.getFPS();
                // Set last, after the entity is stored; waitForLoad polls this flag and every
                // playback path waits on it.
                svgaLoaded = true;
            }

            // On a failed parse svgaLoaded stays false. Each waitForLoad caller then sleeps its
            // full limit and returns false, so no animation is started.
            @Override
            public void onError() {

            }
        },true);
    }

    /**
     * 功能: 重置动画容器.
     * <p>
     *     异步调用. 等待 svga 载入.
     * </p>
     */
    private void prepareSvgaView() {
        // 重置
        ThreadManager.getInstance().run(new Runnable() {
            // Runs on a worker thread because waitForLoad sleeps in steps of 500 ms.
            @Override
            public void run() {
                // 同步等待
                if (!waitForLoad()) {
                    // 等待超时
                    return;
                }

                // Attaching the file and changing visibility are view operations, so they are
                // posted to the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the entity is null there is nothing to attach and visibility is left
                        // as it was.
                        if (videoEntity == null) {
                            return;
                        }

                        // 避免二次加载导致问题
                        if (svgaImageView.getDrawable() == null) {
                            svgaImageView.setVideoItem(videoEntity);
                        }

                        // Visibility follows MagicViewUtil.isShowMagicView at the moment this
                        // runnable runs, not when prepareSvgaView was called.
                        if (MagicViewUtil.isShowMagicView()) {
                            container.setVisibility(View.VISIBLE);
                        } else {
                            container.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

    }

    /**
     * 功能: 播放动画队列.
     *
     * @param animations        动画配置集合.
     */
    public void showAnimations(final List<MagicViewSVGAAnimationBean> animations) {

        // A null or empty list returns at once, so the queue and any pending resetPending stay as
        // they are for the next call.
        if (animations == null || animations.size() <= 0) {
            return;
        }

        // 在后台线程中处理, 不阻塞主线程
        ThreadManager.getInstance().run(new Runnable() {
            // Everything slow runs on this worker thread: frame preloading, the load wait, the
            // init spin and the 200 ms sleep. Only the last step is posted.
            @Override
            public void run() {

                // 异步预加载所需帧
                ThreadManager.getInstance().run(new Runnable() {
                    @Override
                    public void run() {

                        // Runs in parallel with the waits below and adds this list's frames to
                        // each sprite without dropping existing ones, so the animation now playing
                        // keeps its frames.
                        initSpriteFramesKeepOld(animations);

                    }
                });

                // If the file does not load within the wait limit, this list is dropped and the
                // queue is left unchanged.
                if (!waitForLoad()) {
                    // 等待超时
                    return;
                }

                // 阻塞等待, 直到 MagicView 初始化满 INIT_WAIT_MS
                while (System.currentTimeMillis() - PluginMagicView.initMagicViewTime < INIT_WAIT_MS) {
                    // Spins until INIT_WAIT_MS have passed since init. A call 500 ms after init
                    // spins about 1500 ms more. If initMagicViewTime is 0, the difference is
                    // already large and the loop ends at once.
                    Thread.yield();
                }

                // 再稍等主线程完成初始化.
                try {
                    // A further 200 ms after the init window before the view step is posted.
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 设置到 view 时, 必须切到主线程.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // No entity means the file is not loaded; the list is dropped.
                        if (videoEntity == null) {
                            return;
                        }

                        // One stop inside the init window cancels exactly one pending start. The
                        // first posted step to arrive clears the flag and drops its list.
                        if (skipNextStart) {
                            skipNextStart = false;
                            return;
                        }

                        // 避免二次加载导致问题
                        if (svgaImageView.getDrawable() == null) {
                            svgaImageView.setVideoItem(videoEntity);
                        }

                        if (MagicViewUtil.isShowMagicView()) {
                            container.setVisibility(View.VISIBLE);
                        } else {
                            container.setVisibility(View.GONE);
                        }

                        // On reset, any sounds still playing are stopped, the player is stopped
                        // and the queue emptied, so only the new list remains.
                        if (resetPending) {
                            if (svgaImageView != null) {
                                for (Integer soundId : soundIds) {
                                    MediaPlayerUtil.getInstance().stopSound(soundId);
                                }
                                soundIds.clear();
                            }
                            svgaImageView.stopAnimation();
                            animationQueue.clear();
                        }

                        // Without a reset the list is appended behind the queued beans. With A and
                        // B queued, adding C gives the order A, B, C, each started by onStep.
                        animationQueue.addAll(animations);
                        // With a reset, the first new bean is started here instead of waiting for
                        // onStep to reach the old bean's end frame.
                        if (resetPending) {
                            currentAnimation = animationQueue.poll();
                            if (currentAnimation == null) {
                                return;
                            }
                            // Playing from startFrame lets onStep track the bean until the
                            // reported frame reaches its endFrame.
                            svgaImageView.stepToFrame(currentAnimation.startFrame, true);
                            if (!TextUtils.isEmpty(currentAnimation.getSoundName())) {
                                playSound(currentAnimation.getSoundName());
                            }
                            // Cleared only after a bean has started. If several calls are pending,
                            // the first one to reach this step does the reset and the later ones
                            // append behind it.
                            resetPending = false;
                        }
                        // Rebuilds sprite frames from the whole queue after it changes, keeping
                        // those of the animation now playing.
                        initSpriteFrames();
                    }
                });
            }
        });


    }

    /**
     * 功能: 隐藏动画容器.
     */
    public void hide() {
        // Visibility is checked on the calling thread. When the container is already gone, nothing
        // is posted and the queue and sounds are left alone.
        if (container.getVisibility() == View.GONE) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // After stopping and clearing, the frame rebuild keeps only frames of an animation
                // still reported as playing, releasing the rest from every sprite.
                if (svgaImageView != null) {
                    svgaImageView.stopAnimation();
                    animationQueue.clear();
                    initSpriteFrames();
                }
                for (Integer soundId : soundIds) {
                    MediaPlayerUtil.getInstance().stopSound(soundId);
                }
                soundIds.clear();

                // Once the container is gone, playSound refuses new sounds and onStep's visibility
                // check sends it to stopPlayback.
                container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 功能: 播放声音.
     *
     * @param soundName     文件名称
     */
    private void playSound(String soundName){

        // No sound while the screen is off; the animation still advances without it.
        if (!powerManager.isScreenOn()) {
            // 锁屏/熄屏下不播放声音
            return;
        }

        try {
            if (container.getVisibility() == View.GONE) {
                // 容器已隐藏时不播放
                return;
            }

            // 若当前 isAtGame 为 true, 则不进行任何音频播放.
            if (PluginMagicView.isAtGame) {
                return;
            }

            // 播放声音
            int soundId = MediaPlayerUtil.getInstance().playSound("sound/" + soundName + ".mp3", false);
            // The file played is sound/<name>.mp3, so a bean with sound name abc plays
            // sound/abc.mp3, without looping. Its ID is kept so hide or a reset can stop it.
            soundIds.add(soundId);

        } catch (Exception e){
            // Failures are printed and swallowed, so a bad sound file does not stop the animation
            // step that asked for it.
            System.out.println("===================");
            System.out.println("声音播放异常！");
            System.out.println("===================");
            e.printStackTrace();
        }
    }

    /**
     * 同步等待, 直到 SVGAVideoEntity 异步载入完成.
     *
     * @return 载入完成返回 true, 超时返回 false.
     */
    public static boolean waitForLoad() {

        // 阻塞, 直到 SVGAVideoEntity 载入完成 / 超时.
        int WAIT_LIMITED  = 120;
        // Up to 120 sleeps of 500 ms each, 60 s in all. It blocks the calling thread, and every
        // caller shown here runs it on a worker thread.
        int RETRY_DELAY_MS = 500;
        // The loop is skipped entirely when the file is already loaded, so later calls return
        // without sleeping.
        for (int i = WAIT_LIMITED; svgaLoaded != true && i > 0; i--) {

            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 若等待 60s 后, 依然未载入, 则放弃本次播放动效.
        if (svgaLoaded != true) {
            // Still not loaded after the limit, so the caller abandons this playback request.
            return false;
        }
        return true;
    }

    /**
     * 功能: 停止播放.
     */
    public void stopPlayback(){

        // Inside the init window a showAnimations step may still be pending. It would make the
        // container visible again after hide, so it is marked to be skipped.
        if (System.currentTimeMillis() - PluginMagicView.initMagicViewTime < INIT_WAIT_MS) {
            skipNextStart = true;
        }

        // hide clears the queue, stops sounds and hides the container on the handler thread.
        hide();
    }

    /**
     * 功能: 供外部调用, 播放默认动画.
     */
    public void playAnimations() {

        // MagicView 尚未初始化时不执行
        if (PluginMagicView.initMagicViewTime == 0) {
            // An init time of 0 means MagicView has not been initialised, so nothing is prepared
            // or queued.
            return;
        }

        // The reset makes the idle list replace whatever is playing instead of queueing behind it.
        resetPending = true;
        // Attaches the file and sets visibility in case neither has been done yet; showAnimations
        // also checks both.
        prepareSvgaView();
        showAnimations(LittleFriendsAnimationProvider.getInstance().getIdleAnimations());
    }

    /**
     * 功能: 供外部调用, 直接停止动画播放.
     */
    public void onPause() {
        stopPlayback();
    }

    /**
     * 功能: 供外部调用, 开始播放动画.
     */
    public void startPlayback() {

        // MagicView 不显示时, 隐藏容器且不播放
        if (!MagicViewUtil.isShowMagicView()) {
            // When MagicView is hidden, the container is hidden and no frame work or waiting is
            // started.
            container.setVisibility(View.GONE);
            return;
        }

        // Attaches the file and sets visibility once the file has loaded; the queue decision
        // follows on a separate worker thread.
        prepareSvgaView();

        // 异步等待
        ThreadManager.getInstance().run(new Runnable() {
            // The frame rebuild runs first, against the current queue; if the file is not loaded
            // yet it changes no sprite.
            @Override
            public void run() {

                // 按当前队列初始化帧
                initSpriteFrames();

                // On timeout none of the startup, bus or random choices below are made.
                if (!waitForLoad()) {
                    // 等待超时
                    return;
                }

                // While the bus and logo animation is playing, the idle list replaces the current
                // one. The playing flag is cleared 500 ms later rather than at once.
                if (BusAndLogoState.playing) {
                    resetPending = true;
                    showAnimations(LittleFriendsAnimationProvider.getInstance().getIdleAnimations());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BusAndLogoState.playing = false;
                        }
                    }, 500);
                    return;
                } else {
                    // The queue is emptied here but the current animation keeps playing.
                    // resetPending makes the next showAnimations step stop it and start the new
                    // list.
                    BusAndLogoState.playing = false;
                    // 打断当前动画
                    resetPending = true;
                    animationInterrupted = true;
                    // Every later branch that returns without calling showAnimations leaves the
                    // queue empty and resetPending set for the next call.
                    animationQueue.clear();
                }

                // Only the first run after construction reaches the new-user check and the startup
                // choice.
                if (firstLaunch) {
                    firstLaunch = false;
                    // The new-user list is shown once per install, and on that run it replaces the
                    // startup greeting.
                    if (!Once.beenDone(Once.THIS_APP_INSTALL, newUserOpenKey)) {
                        // 新用户首次启动
                        showAnimations(LittleFriendsAnimationProvider.getInstance().getNewUserAnimations());
                        Once.markDone(newUserOpenKey);
                        return;
                    }
                    // When selectStartupAnimation chooses nothing, the queue stays empty and
                    // onStep refills it with idle beans.
                    selectStartupAnimation();
                } else {
                    // 启动 3 秒内正在播放说话动效时不打断.
                    if (System.currentTimeMillis() - PluginMagicView.initMagicViewTime < 3000) {
                        // Within 3 s of init, one of these three named animations is left running.
                        // The queue was already cleared above, so it ends into idle beans.
                        if (currentAnimation != null
                                && ("qiqi_pt_shuohua_2".equals(currentAnimation.animationName)
                                || "qiqi_gx_shuohua_2".equals(currentAnimation.animationName)
                                || "qiqi_wq_shuohua_2".equals(currentAnimation.animationName))) {
                            return;
                        }
                    }

                    // The parity of the current millisecond chooses between the two random lists,
                    // roughly half the time each.
                    if (System.currentTimeMillis() % 2 == 0) {
                        showAnimations(LittleFriendsAnimationProvider.getInstance().getRandomAnimations());
                    } else {
                        showAnimations(LittleFriendsAnimationProvider.getInstance().getRandomAnimationsB());
                    }
                }
            }
        });

    }

    /**
     * 功能: 处理首个动画.
     ***/
    private void selectStartupAnimation() {
        // Only the first startup choice in each app session goes on; later calls return with no
        // animation queued.
        if (Once.beenDone(Once.THIS_APP_SESSION, openAnimationKey)) {
            return;
        }

        // Defaults to now, so with no stored record the gap is 0 and neither return greeting can
        // be picked.
        long lastOpenTime = System.currentTimeMillis();
        // writeSDCard chooses KeyChain storage for every time record in this method; otherwise
        // Once's stored dates are used.
        if (App.writeSDCard) {
            String defaultOpenDateString = "" + System.currentTimeMillis();
            // The default is the current time, so a missing entry behaves like an open that
            // happened just now.
            String keyChainOpenDateString = KeyChainUtil.get().getKeyChain(openAnimationKey, defaultOpenDateString);
            try {
                // An unparsable stored value leaves lastOpenTime at now. The key is then
                // overwritten with the current time either way.
                lastOpenTime = Long.parseLong(keyChainOpenDateString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            KeyChainUtil.get().setKeyChain(openAnimationKey, "" + System.currentTimeMillis());
        } else {
            Date date = Once.lastDone(openAnimationKey);
            if (date != null) {
                lastOpenTime = date.getTime();
            }
        }
        // Clearing before marking leaves the key holding only this open's time for the next
        // session to read.
        Once.clearDone(openAnimationKey);
        Once.markDone(openAnimationKey);

        // Priority order: birthday, then festival, then an absence of over 3 days, then over 1
        // day, then the time of day. Each shown greeting stamps its own key so it appears once a
        // day.
        if (MagicViewConfig.isBirthdayEnabled() && shouldShowToday(birthdayAnimationKey)) {
            // 设置生日提示为当天打开显示
            if (App.writeSDCard) {
                KeyChainUtil.get().setKeyChain(birthdayAnimationKey, "" + System.currentTimeMillis());
            } else {
                Once.markDone(birthdayAnimationKey);
            }
            showAnimations(LittleFriendsAnimationProvider.getInstance().getBirthdayAnimations());
            return;
        } else {
            // A festival type of 0 skips the festival branch.
            int festivalType = MagicViewConfig.getFestivalType();
            if (festivalType != 0 && shouldShowToday(festivalAnimationKey)) {
                if (App.writeSDCard) {
                    KeyChainUtil.get().setKeyChain(festivalAnimationKey, "" + System.currentTimeMillis());
                } else {
                    Once.markDone(festivalAnimationKey);
                }
                showAnimations(LittleFriendsAnimationProvider.getInstance().getFestivalAnimations(festivalType));
                return;
            }
        }

        // 3 days is 259,200,000 ms, which fits in an int. Last open 4 days ago with no long-return
        // greeting today gives the long-return list.
        if (System.currentTimeMillis() - lastOpenTime > 3 * 24 * 60 * 60 * 1000 && shouldShowToday(exceedThreeDayKey)) {
            if (App.writeSDCard) {
                KeyChainUtil.get().setKeyChain(exceedThreeDayKey, "" + System.currentTimeMillis());
            } else {
                Once.markDone(exceedThreeDayKey);
            }
            showAnimations(LittleFriendsAnimationProvider.getInstance().getReturnAfterLongAnimations());
            return;
        } else if (System.currentTimeMillis() - lastOpenTime > 24 * 60 * 60 * 1000) {
            // 若前次打开时间超出 1 天, 则须通过 this.shouldShowToday, 以避免重复显示.
            if (shouldShowToday(withinThreeDayKey)) {
                if (App.writeSDCard) {
                    KeyChainUtil.get().setKeyChain(withinThreeDayKey, "" + System.currentTimeMillis());
                } else {
                    Once.markDone(withinThreeDayKey);
                }
                showAnimations(LittleFriendsAnimationProvider.getInstance().getReturnAnimations());
                return;
            }
            // More than a day away but already greeted today plays nothing here, not even the
            // time-of-day list.
            return;
        }

        // The time-of-day choice uses the device's default calendar and time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // 06:00 to 08:59 uses the morning list. 11:00 to 12:30 uses getNoonAnimations. Every
        // other time, including the night hours, uses getEveningAnimations.
        if (hour >= 6 && hour < 9) {
            showAnimations(LittleFriendsAnimationProvider.getInstance().getMorningAnimations());
            return;
        }
        // Minutes are read only when the hour check above fails; at 12:30 itself the noon list is
        // still chosen.
        int minute = calendar.get(Calendar.MINUTE);
        if (hour == 11 || (hour == 12 && minute <= 30)) {
            showAnimations(LittleFriendsAnimationProvider.getInstance().getNoonAnimations());
            return;
        }
        showAnimations(LittleFriendsAnimationProvider.getInstance().getEveningAnimations());
    }

    /**
     * 功能: 获取指定 KEY 自上次执行后, 今日是否已执行.
     *
     * @param configKey     判断用的 Key.
     * @return 今日未执行, 返回 true. 今日已执行, 返回 false.
     */
    private boolean shouldShowToday(String configKey) {

        // A value of 0 means no record, so a key never stamped always gives true.
        long configTimeMill = 0;
        if (App.writeSDCard) {
            String defaultConfigKeyTimeMill = "0";
            String keyChainConfigTimeMill =  KeyChainUtil.get().getKeyChain(configKey, defaultConfigKeyTimeMill);
            try {
                configTimeMill = Long.parseLong(keyChainConfigTimeMill);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Date date = Once.lastDone(configKey);
            if (date != null) {
                configTimeMill = date.getTime();
            }
        }
        // Only the calendar date is compared, not the elapsed time. A stamp at 23:50 yesterday and
        // a check at 00:10 today give true.
        if (configTimeMill != 0) {
            Calendar configCalendar = Calendar.getInstance();
            configCalendar.setTime(new Date(configTimeMill));
            int configYear = configCalendar.get(Calendar.YEAR);
            // MONTH is zero-based; adding 1 on both sides keeps the comparison consistent.
            int configMonth = configCalendar.get(Calendar.MONTH) + 1;
            int configDay = configCalendar.get(Calendar.DAY_OF_MONTH);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            if (configYear == year && configMonth == month && configDay == day) {
                // 今日已执行
                return false;
            }
        }

        return true;
    }

    /**
     * 功能: 播放指定 type 动效.
     *
     * @param type      动效类型.
     * @param typeValue 动效参数.
     *
     * @see com.jalnoren.plugin.magicview.littlefriends.LittleFriendsAnimationProvider
     */
    public void playById(int type, String typeValue) {

        // 若当前 isAtGame 为 true, 则不进行任何事情.
        if (PluginMagicView.isAtGame) {
            // Returns before touching the flags, so a pending reset from another caller is left as
            // it was.
            return;
        }

        // Both flags are set for every type, including unknown ones. For an unknown type nothing
        // is queued, so the reset waits for the next showAnimations call.
        resetPending = true;
        animationInterrupted = true;
        switch (type) {
            case 1: {
                showAnimations(LittleFriendsAnimationProvider.getInstance().getIdleAnimations());
                break;
            }
            case 8: {
                showAnimations(LittleFriendsAnimationProvider.getInstance().getAnimationsType8());
                break;
            }
            case 9: {
                showAnimations(LittleFriendsAnimationProvider.getInstance().getAnimationsType9());
                break;
            }
            case 10: {
                showAnimations(LittleFriendsAnimationProvider.getInstance().getAnimationsType10());
                break;
            }
            case 11: {
                showAnimations(LittleFriendsAnimationProvider.getInstance().getAnimationsType11());
                break;
            }
            case 12: {
                // Only types 12 and 14 pass typeValue to the provider; the other types ignore it.
                showAnimations(LittleFriendsAnimationProvider.getInstance().getAnimationsType12(typeValue));
                break;
            }
            case 13: {
                showAnimations(LittleFriendsAnimationProvider.getInstance().getAnimationsType13());
                break;
            }
            case 14: {
                showAnimations(LittleFriendsAnimationProvider.getInstance().getAnimationsType14(typeValue));
                break;
            }
            case 15: {
                showAnimations(LittleFriendsAnimationProvider.getInstance().getAnimationsType15());
                break;
            }
            case 21: {
                showAnimations(LittleFriendsAnimationProvider.getInstance().getAnimationsType21());
                break;
            }
            case 25: {
                showAnimations(LittleFriendsAnimationProvider.getInstance().getAnimationsType25());
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 功能: 初始化 sprite - frames.
     */
    private void initSpriteFrames() {
        // Which bean counts as playing is captured on the calling thread, before the worker runs.
        final MagicViewSVGAAnimationBean playing = svgaImageView.isAnimating() ? currentAnimation : null;
        ThreadManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                // A TreeSet removes duplicates and sorts. Ranges 0 to 3 and 2 to 5 give frames 0
                // through 5, six in all.
                Set<Integer> tree = new TreeSet<>();
                if (playing != null) {
                    // Both ends of a range are included.
                    for (int frame = playing.startFrame; frame <= playing.endFrame; frame++) {
                        tree.add(frame);
                    }
                }
                // The queue's iterator does not throw if the main thread changes the queue during
                // this loop.
                for (MagicViewSVGAAnimationBean animationBean : animationQueue) {
                    for (int frame = animationBean.startFrame; frame <= animationBean.endFrame; frame++) {
                        tree.add(frame);
                    }
                }
                if (videoEntity != null) {
                    // initFramesContent takes an Integer array, so the sorted set is copied into
                    // one element by element.
                    Object[] objects = tree.toArray();
                    Integer[] integers = new Integer[objects.length];
                    for (int i = 0; i < objects.length; i++) {
                        integers[i] = (Integer) objects[i];
                    }
                    // Every sprite is limited to the same frame set. It is rebuilt from scratch,
                    // so frames outside the queue and the playing animation are released.
                    for (SVGAVideoSpriteEntity sprite : videoEntity.getSprites()) {
                        sprite.initFramesContent(integers);
                    }
                }
            }
        });
    }

    /**
     * 功能: 初始化指定动画所需的 sprite - frames, 保留已有的帧.
     */
    private void initSpriteFramesKeepOld(List<MagicViewSVGAAnimationBean> animations) {
        // Called from showAnimations before the load wait. If the entity is still null, the set is
        // built and then unused.
        Set<Integer> tree = new TreeSet<>();
        for (MagicViewSVGAAnimationBean animationBean : animations) {
            for (int frame = animationBean.startFrame; frame <= animationBean.endFrame; frame++) {
                tree.add(frame);
            }
        }
        // Only a loaded file has sprites to update.
        if (videoEntity != null) {
            Object[] objects = tree.toArray();
            Integer[] integers = new Integer[objects.length];
            for (int i = 0; i < objects.length; i++) {
                integers[i] = (Integer) objects[i];
            }
            for (SVGAVideoSpriteEntity sprite : videoEntity.getSprites()) {
                // Adds these frames to each sprite without dropping any it already holds; the next
                // initSpriteFrames call trims them back.
                sprite.unremoveOldFrameInitFramesContent(integers);
            }
        }

    }

    /**
     * Only onStep acts; the pause, finish and repeat events are left empty.
     */
    private class AnimationCallback implements SVGACallback {

        @Override
        public void onPause() {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onRepeat() {

        }

        @Override
        public void onStep(int frame, double percentage) {

            // Frames are handled only while the named activity class is current and the container
            // is visible. In any other case playback is stopped.
            if (App.get() != null && App.get().curActivity != null
                    && "com.ralbetec.jalnoren.Main".equals(App.get().curActivity.getClass().getName())
                    && container.getVisibility() != View.GONE) {

                if (currentAnimation != null) {
                    // Using >= means a range still ends if the reported frame skips past endFrame.
                    if (frame >= currentAnimation.endFrame) {
                        // 播放结束.
                        currentAnimation.executeAnimationEndCallback();
                        // The next bean is taken from the queue on the callback thread before the
                        // view is touched.
                        currentAnimation = animationQueue.poll();
                        if (animationInterrupted) {
                            animationInterrupted = false;
                        }
                        // An empty queue is refilled with idle beans, so playback loops on idle
                        // until something else is queued.
                        if (currentAnimation == null) {
                            // 补充 idle 动效
                            animationQueue.addAll(LittleFriendsAnimationProvider.getInstance().getIdleAnimations());
                            currentAnimation = animationQueue.poll();
                        }
                        if (currentAnimation == null) {
                            // 若仍然无 idle 动效, 直接隐藏整个容器.
                            hide();
                        } else {
                            // 播放新动画.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // currentAnimation is read again on the handler thread because
                                    // a reset may have changed it since it was polled.
                                    if (currentAnimation == null) {
                                        return;
                                    }

                                    svgaImageView.stepToFrame(currentAnimation.startFrame, true);
                                    if (!TextUtils.isEmpty(currentAnimation.getSoundName())) {
                                        playSound(currentAnimation.getSoundName());
                                    }

                                    // After this bean starts, the recommendation is stamped as
                                    // shown so its display can be limited elsewhere.
                                    if ("qiqi_liwu1".equals(currentAnimation.animationName)) {

                                        // show_little_friends_super_recommend_app, 须由该部分逻辑进行标记
                                        LittleFriendsRecommendAppBean recommendAppBean = LittleFriendsRecommendAppManager.getInstance().getRecommendApp();
                                        // Type 999 is stamped under its own Once key; any other
                                        // type goes to KeyChain or Once according to writeSDCard.
                                        if (recommendAppBean != null && recommendAppBean.recommendType == 999) {
                                            Once.markDone("show_little_friends_super_recommend_app");
                                        } else {
                                            if (App.writeSDCard) {
                                                KeyChainUtil.get().setKeyChain("show_little_friends_recommend_app", "" + System.currentTimeMillis());
                                            } else {
                                                Once.markDone("show_little_friends_recommend_app");
                                            }
                                        }

                                        // 标记已推荐
                                        UmengAnalytics.get().sendEvent("78936E64EDCE75979DE047BAA6BA96B1");
                                        AiolosAnalytics.get().recordEvent("78936E64EDCE75979DE047BAA6BA96B1");
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // 补充 idle 动效
                    animationQueue.addAll(LittleFriendsAnimationProvider.getInstance().getIdleAnimations());
                    // With no current bean, idle beans are queued and the first one is started so
                    // the player always has a range to track.
                    currentAnimation = animationQueue.poll();
                    if (currentAnimation == null) {
                        // 若仍然无 idle 动效, 直接隐藏整个容器.
                        hide();
                    } else {
                        // 播放新动画.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                svgaImageView.stepToFrame(currentAnimation.startFrame, true);
                                if (!TextUtils.isEmpty(currentAnimation.getSoundName())) {
                                    playSound(currentAnimation.getSoundName());
                                }
                            }
                        });
                    }
                }
            } else {
                // stopPlayback hides the container. If it is already gone, hide returns at once.
                stopPlayback();
            }

        }

    }


}
