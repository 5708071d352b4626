package com.valnono.health.utils.upload;

import java.io.Serializable;

/**
 * One picked or cropped image. Serializable because lists of it travel in Intent extras.
 */
public class ImageItem implements Serializable {
    /** Path of the image file. */
    public String path;
}
