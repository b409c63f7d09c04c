/*
 * Plain holder pairing a text label with an Integer key, both readable and writable through
 * getters and setters.
 */
package com.pelraro.ledshop.transfer;

public class IdLabel {
    private String text;
    private Integer key;

    public String getText() {
        return text;
    }

    public Integer getKey() {
        return key;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setKey(Integer key) {
        this.key = key;
    }
}
