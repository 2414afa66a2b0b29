/*
 * Immutable pair of ident and update time; Lombok equality lets list lookups and removals match by
 * value.
 */
package com.jalnoren.plugin.babybusad.bean;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * 展示次数用完的自有广告（黑名单中的一项）
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode
public class BlackAppBean {
    private String ident;
    private String updateTime;
}
