// Stand-in for ImagePicker (com.esafirm.imagepicker): a picked image, by its file path.
package com.esafirm.imagepicker.model;

public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /** Absolute path of the image file, or null when the picked image could not be read. */
    public String getPath() {
        return path;
    }
}
