/*
 * A mutable holder: the path is set once it is known, and the selected flag flips as the user
 * taps. The two start as null and false.
 */
package com.bramerel.collagemaker.model;

/**
 * One device photo of the picker grid: its file path and whether the user selected it.
 */
public class ImageItem {
    private String path;
    private boolean selected;

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
