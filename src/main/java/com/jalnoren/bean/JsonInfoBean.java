/*
 * Pairs a listed remote file and its update time with the local name and paths set during
 * download.
 */
package com.jalnoren.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * 交叉推广列表中的一项：广告位数据包（file）与其更新时间；下载时记下保存与解压的位置
 */
@Getter
@Setter
public class JsonInfoBean {

    private String file;
    private String updatetime;
    private String fileName;
    private String relativePath;
    private String folderPath;
}
