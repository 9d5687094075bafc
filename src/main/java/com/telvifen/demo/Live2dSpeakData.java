/*
 * Both fields default to empty strings, so absent JSON keys leave them non-null.
 */
package com.telvifen.demo;

/**
 * One line the model may say: a bubble text and/or an audio file. Either may be empty.
 */
public class Live2dSpeakData {
    public String text = "";
    public String audio = "";
}
