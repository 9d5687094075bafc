/*
 * Holds the fields for a WeChat mini-program share, with Gson mapping the JSON keys to these
 * fields.
 */
package com.belrozo.game.plugin.wechat.model;

import com.google.gson.annotations.SerializedName;

/**
 * <p>文件描述：微信小程序分享参数集合
 */
public class MiniProgramParams {
    @SerializedName("programId")
    public String programId;
    @SerializedName("miniProgramType")
    public int miniProgramType;
    @SerializedName("path")
    public String path;
    @SerializedName("webUrl")
    public String webUrl;
    /**
     * Has no SerializedName, so Gson uses the field name; the constructor leaves it false and
     * webUrl null.
     */
    public boolean withShareTicket;
    public MiniProgramParams(String programId, String path, int miniProgramType){
        this.programId = programId;
        this.path = path;
        this.miniProgramType = miniProgramType;
    }
}
