/*
 * Holds one saved recording's fields, all fixed at construction except the duration text, which is
 * filled in afterwards; the same type also stands for ad placeholders in a list, told apart only
 * by their name through isAd.
 */
package com.mitaro.fm.radio.uk.england.model;

/** A saved recording: radio_url is its file's path, duration a text such as "03:25". */
public class ItemRadio {

    private final String radio_id, radio_name, radio_url, radio_image, category_name;
    /**
     * Starts empty; RecordingStore always sets it, to "" when a stored entry has no duration.
     */
    private String duration = "";

    public ItemRadio(String radio_id, String radio_name, String radio_url, String radio_image, String category_name) {
        this.radio_id = radio_id;
        this.radio_name = radio_name;
        this.radio_url = radio_url;
        this.radio_image = radio_image;
        this.category_name = category_name;
    }

    /** The list's ad placeholders carry this name. */
    public boolean isAd() {
        // The literal comes first, so a null name gives false instead of throwing.
        return "nativeads".equals(radio_name);
    }

    public String getRadio_id() {
        return radio_id;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public String getRadio_url() {
        return radio_url;
    }

    public String getRadio_image() {
        return radio_image;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
