/*
 * Maps each little friends scene to a list of effect beans cut from one svga timeline. Each public
 * getter names a row of ANIMATIONS. withSound finds that row, turns its start and end seconds into
 * frames with the current fps, and uses the row's sound unless a sound is passed in. The two
 * random getters switch to gift effects when LittleFriendsRecommendAppManager finds an app to
 * recommend.
 */
package com.jalnoren.plugin.magicview.littlefriends;

import com.jalnoren.plugin.magicview.common.MagicViewSVGAAnimationBean;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.LittleFriendsRecommendAppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 小伙伴各场景的动效队列.
 * <p>
 *     动效为 svga 时间轴上的一段 (按秒配置, 按 fps 换算为帧).
 * </p>
 */
public class LittleFriendsAnimationProvider {

    /** svga 的帧率, 载入时取自文件. */
    public static int fps = 20;

    /**
     * Created lazily; getInstance is synchronized, so two threads cannot create two instances.
     */
    private static LittleFriendsAnimationProvider instance;

    /** 动效名称, 起止秒数, 声音. */
    private static final Object[][] ANIMATIONS = {
            {"qiqi_daiji", 0, 2, ""},
            {"qiqi_pt_shuohua_2", 2, 4, "qiqi_nihao"},
            {"qiqi_gx_shuohua_2", 4, 6, "qiqi_huanying"},
            {"qiqi_wq_shuohua_2", 6, 8, "qiqi_xiangni"},
            {"qiqi_liwu1", 8, 10, ""},
            {"qiqi_liwu2", 10, 12, ""},
            {"qiqi_shengri", 12, 14, "qiqi_shengri"},
            {"qiqi_jieri", 14, 16, "qiqi_jieri"},
            {"qiqi_zaoshang", 16, 18, "qiqi_zaoshang"},
            {"qiqi_zhongwu", 18, 20, ""},
            {"qiqi_wanshang", 20, 22, ""},
            {"qiqi_tiaoyue", 22, 24, ""},
            {"qiqi_hudong", 24, 26, ""},
            {"qiqi_dongzuo_8", 26, 28, ""},
            {"qiqi_dongzuo_9", 28, 30, ""},
            {"qiqi_dongzuo_10", 30, 32, ""},
            {"qiqi_dongzuo_11", 32, 34, ""},
            {"qiqi_dongzuo_13", 34, 36, ""},
            {"qiqi_dongzuo_15", 36, 38, ""},
            {"qiqi_dongzuo_25", 38, 40, ""},
    };

    public static synchronized LittleFriendsAnimationProvider getInstance() {
        if (instance == null) {
            instance = new LittleFriendsAnimationProvider();
        }
        return instance;
    }

    public List<MagicViewSVGAAnimationBean> getIdleAnimations() {
        return list("qiqi_daiji");
    }

    /**
     * The new-user greeting reuses the plain talking row with its default sound.
     */
    public List<MagicViewSVGAAnimationBean> getNewUserAnimations() {
        return list("qiqi_pt_shuohua_2");
    }

    /** 有可推荐的应用时为礼物动效. */
    public List<MagicViewSVGAAnimationBean> getRandomAnimations() {
        // shouldRecommend lists the icon directory and checks installs on every call, so choosing
        // an effect can touch the file system.
        return list(LittleFriendsRecommendAppManager.getInstance().shouldRecommend() ? "qiqi_liwu1" : "qiqi_tiaoyue");
    }

    public List<MagicViewSVGAAnimationBean> getRandomAnimationsB() {
        return list(LittleFriendsRecommendAppManager.getInstance().shouldRecommend() ? "qiqi_liwu2" : "qiqi_hudong");
    }

    public List<MagicViewSVGAAnimationBean> getBirthdayAnimations() {
        return list("qiqi_shengri");
    }

    /** 节日动效, 声音按节日类型. */
    public List<MagicViewSVGAAnimationBean> getFestivalAnimations(int festivalType) {
        // The festival type is appended to the sound name: type 2 gives "qiqi_jieri2".
        return withSound("qiqi_jieri", "qiqi_jieri" + festivalType);
    }

    public List<MagicViewSVGAAnimationBean> getReturnAfterLongAnimations() {
        return list("qiqi_wq_shuohua_2");
    }

    public List<MagicViewSVGAAnimationBean> getReturnAnimations() {
        return list("qiqi_gx_shuohua_2");
    }

    public List<MagicViewSVGAAnimationBean> getMorningAnimations() {
        return list("qiqi_zaoshang");
    }

    public List<MagicViewSVGAAnimationBean> getNoonAnimations() {
        return list("qiqi_zhongwu");
    }

    public List<MagicViewSVGAAnimationBean> getEveningAnimations() {
        return list("qiqi_wanshang");
    }

    public List<MagicViewSVGAAnimationBean> getAnimationsType8() {
        return list("qiqi_dongzuo_8");
    }

    public List<MagicViewSVGAAnimationBean> getAnimationsType9() {
        return list("qiqi_dongzuo_9");
    }

    public List<MagicViewSVGAAnimationBean> getAnimationsType10() {
        return list("qiqi_dongzuo_10");
    }

    public List<MagicViewSVGAAnimationBean> getAnimationsType11() {
        return list("qiqi_dongzuo_11");
    }

    /** 说话, 声音由参数给出. */
    public List<MagicViewSVGAAnimationBean> getAnimationsType12(String soundName) {
        // A null soundName falls back to the row's own sound, here "qiqi_nihao".
        return withSound("qiqi_pt_shuohua_2", soundName);
    }

    public List<MagicViewSVGAAnimationBean> getAnimationsType13() {
        return list("qiqi_dongzuo_13");
    }

    /** 高兴地说话, 声音由参数给出. */
    public List<MagicViewSVGAAnimationBean> getAnimationsType14(String soundName) {
        return withSound("qiqi_gx_shuohua_2", soundName);
    }

    public List<MagicViewSVGAAnimationBean> getAnimationsType15() {
        return list("qiqi_dongzuo_15");
    }

    /** 点击小伙伴的交互动效. */
    public List<MagicViewSVGAAnimationBean> getAnimationsType21() {
        // This is the same row as the no-recommendation branch of getRandomAnimationsB.
        return list("qiqi_hudong");
    }

    public List<MagicViewSVGAAnimationBean> getAnimationsType25() {
        return list("qiqi_dongzuo_25");
    }

    private List<MagicViewSVGAAnimationBean> list(String name) {
        // null tells withSound to keep the table's sound; a row whose sound is empty stays empty.
        return withSound(name, null);
    }

    /** 一段动效; soundName 为 null 时用配置的声音. */
    private List<MagicViewSVGAAnimationBean> withSound(String name, String soundName) {
        List<MagicViewSVGAAnimationBean> list = new ArrayList<>();
        for (Object[] animation : ANIMATIONS) {
            // An unknown name matches no row and gives an empty list; a name listed twice would
            // add one bean for each row.
            if (animation[0].equals(name)) {
                // The end is exclusive in seconds but inclusive in frames: qiqi_liwu1 at 8 to 10
                // seconds with fps 20 gives frames 160 to 199. fps is read at call time, so a
                // later change of fps affects only later calls.
                list.add(new MagicViewSVGAAnimationBean(name, (Integer) animation[1] * fps, (Integer) animation[2] * fps - 1,
                        soundName == null ? (String) animation[3] : soundName));
            }
        }
        return list;
    }
}
