/*
 * Mutable bean that groups one upload's application info, device info and cached event lines.
 */
package com.jalnoren.aiolos.data;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 一次上报的内容：应用信息、设备信息、缓存的事件
 */
@Getter
@Setter
public class UploadData {
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private List<String> events;
}
