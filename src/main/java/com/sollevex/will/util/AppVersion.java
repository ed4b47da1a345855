/*
 * Plain holder for one new-version record. Each of the five string fields has only a getter and a
 * setter, with no checks or conversion, so a field that was never set stays null and the force
 * flag is kept as text.
 */
package com.sollevex.will.util;

/**
 * 新版本实体类: 版本号, 是否强制更新("1"为强制), 标题, 内容, 安装包地址
 */
public class AppVersion {

    private String code;
    private String force_flag;
    private String title;
    private String content;
    private String file_url;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getForce_flag() {
        return force_flag;
    }

    public void setForce_flag(String force_flag) {
        this.force_flag = force_flag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }
}
