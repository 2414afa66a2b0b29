package com.jalnoren.aiolos.data;

import lombok.Getter;
import lombok.Setter;

/**
 * 跳转追踪记录（AppTraceManager，上报为 "utm"）
 */
@Getter
@Setter
public class ProfileDetails {
    private String nickname;
    private String avatarUrl;
    private String email;
    private String phone;
    private String address;
    private String city;
    private String province;
    private String postcode;
    private String birthday;
    private String gender;
    private String remark;
}
