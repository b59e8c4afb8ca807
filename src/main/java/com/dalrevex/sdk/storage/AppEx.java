package com.dalrevex.sdk.storage;

/**
 * One app of the union list: its image, title (font under assets/fonts, size in sp, letter
 * spacing, colour), cell background, "c1,c2,c3" colours of its get button, and what a tap opens:
 * the developer page (show_dev 1, dev) or the store page of pack.
 */
public class AppEx {
    public String img;
    public String title;
    public String font;
    public float tx_size_sp;
    public float letter_spacing;
    public String bg_txt;
    public String bg;
    public int show_dev;
    public String bgs_get;
    public String dev;
    public String pack;
}
