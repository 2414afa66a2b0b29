/*
 * Groups fixed string keys for ad slots, ad placements and sources into nested interfaces. Their
 * fields are implicitly public static final constants, shared by any code that reads them.
 */
package com.jalnoren.plugin.babybusad.constants;

/**
 * Description:广告常量定义接口，集中管理不同类型的广告相关常量
 */
public interface AdConstants {

    /**
     * 广告槽位ID相关常量
     */
    interface SlotIds {
        String slotKeyPrimary = "F3CAB82FDF30AA4B0E6D61BC6C51B120";

        String slotKeySecondary = "E3AD2F4985FF242604FC2289FEE6112B";
    }

    /**
     * 广告位ID相关常量
     */
    interface PlacementIds {
        String placementKeyPrimary = "5865125b5c6346cc9e16dbc39fd3746a";

        String placementKeySecondary = "74b93e22813344719b7d5923dd67a8ef";
    }

    /**
     * 资源ID相关常量
     */
    interface SourceIds {
        String sourceKeyPrimary = "D50AE11F34A56F11A2DA2222343BC43B";
    }
}
