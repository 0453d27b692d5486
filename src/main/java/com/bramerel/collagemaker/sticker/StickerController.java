/*
 * Two calls switch the drawing of a sticker's border; callers pair them, hiding before and showing
 * after.
 */
package com.bramerel.collagemaker.sticker;

/**
 * A sticker placed on the collage whose border can be hidden, e.g. while the collage is captured.
 */
public interface StickerController {
    void hideBorder();

    void showBorder();
}
