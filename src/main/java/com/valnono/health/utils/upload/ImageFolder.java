package com.valnono.health.utils.upload;

import java.util.ArrayList;

/**
 * One gallery folder and the images in it.
 */
public class ImageFolder {
    public ArrayList<ImageItem> images;
}
