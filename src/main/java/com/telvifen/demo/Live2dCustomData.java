/*
 * Field names match the JSON keys that Gson fills, so a renamed field silently loses its value
 * when loaded.
 */
package com.telvifen.demo;

/**
 * Gson target for a model's custom data. model_dir and model_config name the model,
 * extra_data the motions to exclude; with useCustom the model's own voice is replaced by speaks.
 */
public class Live2dCustomData {
    public String model_dir;
    public String model_config;
    public String extra_data;
    public float scale;
    public float offset_x;
    public float offset_y;
    public boolean useCustom;
    public Live2dSpeakData[] speaks;
}
