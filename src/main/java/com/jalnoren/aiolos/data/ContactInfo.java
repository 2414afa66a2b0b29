package com.jalnoren.aiolos.data;

import lombok.Getter;
import lombok.Setter;

/**
 * 轨迹记录（TrackLogic），也是跳转追踪 targetapp 广播的内容
 */
@Getter
@Setter
public class ContactInfo {
    private String name;
    private String mobile;
    private String email;
    private String title;
    private String company;
    private String position;
    private String department;
}
