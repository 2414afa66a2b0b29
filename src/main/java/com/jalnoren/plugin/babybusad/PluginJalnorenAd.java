/*
 * Routes self-ad data to one AdListManager per ad position. Managers are registered at init in a
 * LinkedHashMap keyed by position code, so loops visit positions in registration order. A package
 * from the server goes to the manager whose JSON file name matches, cached packages are reloaded
 * by passing null, and display data and shown counts are looked up by position. onCreate starts
 * play tracking and fetches the icon library, and the local box list is kept apart in a
 * LocalBoxBlackList.
 */
package com.jalnoren.plugin.babybusad;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.JsonInfoBean;
import com.jalnoren.plugin.babybusad.adlist.AdListManager;
import com.jalnoren.plugin.babybusad.adlist.BannerAdHandler;
import com.jalnoren.plugin.babybusad.adlist.InfixAdHandler;
import com.jalnoren.plugin.babybusad.adlist.MvAdHandler;
import com.jalnoren.plugin.babybusad.adlist.MvAdStrategy;
import com.jalnoren.plugin.babybusad.adlist.ShutdownAdStrategy;
import com.jalnoren.plugin.babybusad.adlist.StartupAdStrategy;
import com.jalnoren.plugin.babybusad.adlist.WelcomeAdProvider;
import com.jalnoren.plugin.babybusad.icon.IconLibManager;
import com.jalnoren.plugin.babybusad.localapk.LocalApkManager;
import com.jalnoren.plugin.babybusad.localapk.LocalBoxBlackList;
import com.jalnoren.plugin.babybusad.manager.AdConfig;
import com.jalnoren.utils.StringUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 自有广告插件：各广告位（开屏 "1"、退屏 "2"、插屏 "3"、欢迎页 "4"、MV 贴片 "16"、Banner "17"、MV 推荐 "22"）
 * 的列表的请求、缓存和选择；进入主界面时记下本应用的运行并同步图标库
 */
public class PluginJalnorenAd extends BasePlugin {

    /** SD 卡上（各应用共用）的数据包、商业广告图、自有广告图目录；不能写 SD 卡时用应用目录下的 /bb_data/、/bb_gg/、/bb_zmt/ */
    public static final String JSON_FOLDER_PUB = "/com.ralbetec.jalnoren/bb_data/";
    public static final String AD_FOLDER_PUB = "/com.ralbetec.jalnoren/bb_gg/";
    public static final String SELFAD_FOLDER_PUB = "/com.ralbetec.jalnoren/bb_zmt/";

    /**
     * Filled only by init; before that every lookup finds nothing, and getADData returns an empty
     * string.
     */
    private final Map<String, AdListManager> strategies = new LinkedHashMap<>();
    private final LocalBoxBlackList localBox = new LocalBoxBlackList();

    @Override
    public void init() {
        strategies.put("1", new StartupAdStrategy());
        strategies.put("2", new ShutdownAdStrategy());
        strategies.put("3", new InfixAdHandler());
        strategies.put("4", new WelcomeAdProvider());
        strategies.put("16", new MvAdHandler());
        strategies.put("17", new BannerAdHandler());
        strategies.put("22", new MvAdStrategy());
    }

    @Override
    public void onCreate() {
        LocalApkManager.getInstance().startEnjoyTracking();
        IconLibManager.getInstance().fetchIconLibraryList();
    }

    /** 广告位 key 在 position 中：position 不是单个广告位时（如请求类型 "0"）指全部广告位 */
    private boolean covers(String position, String key) {
        // A position that is not registered covers every key. For example, covers("0", "17") is
        // true while covers("3", "17") is false.
        return key.equals(position) || !strategies.containsKey(position);
    }

    /** 服务器给出的数据包：按文件名（AdConfig.getJsonFileName）交给各自的广告位下载、解析 */
    public void onHandleData(List<JsonInfoBean> list, String position) {
        for (JsonInfoBean info : list) {
            // Matches on the file name without its extension, so a file named adlist_17.zip
            // reaches only the manager under "17".
            String name = StringUtil.getFileNameWithOutExtension(info.getFile());
            for (Map.Entry<String, AdListManager> entry : strategies.entrySet()) {
                if (covers(position, entry.getKey()) && AdConfig.get().getJsonFileName(entry.getKey()).equals(name)) {
                    entry.getValue().requestAdList(info);
                }
            }
        }
    }

    /** 用已缓存的数据包 */
    public void handleLocalData(String position) {
        for (Map.Entry<String, AdListManager> entry : strategies.entrySet()) {
            if (covers(position, entry.getKey())) {
                entry.getValue().requestAdList(null);
            }
        }
    }

    public String getADData(String position) {
        AdListManager strategy = strategies.get(position);
        // An unregistered position yields an empty string rather than null.
        return strategy == null ? "" : strategy.getDisplayAdJson();
    }

    /** 记一次展示：key 为 "selfad_<广告位>_<ident>" */
    public void writeShowTime(String key, String updateTime, String showNum) {
        // The position is the second underscore-separated part, so "selfad_17_x" goes to "17" and
        // an unknown position is ignored. A key with no underscore throws
        // ArrayIndexOutOfBoundsException.
        AdListManager strategy = strategies.get(key.split("_")[1]);
        if (strategy != null) {
            strategy.onAdShown(key, updateTime, showNum);
        }
    }

    /** 本地盒子要展示的应用（JSON） */
    public String getLocalBoxData() {
        return localBox.getBlackList();
    }

    /** 本地盒子展示了一个应用：记入其列表（adType）的展示次数 */
    public void recordLocalBoxShow(String appKey, String adType) {
        localBox.recordShowNum(appKey, adType);
    }
}
