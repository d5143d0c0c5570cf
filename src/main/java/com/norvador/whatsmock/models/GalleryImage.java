package com.norvador.whatsmock.models;

/**
 * A device gallery picture found by ImageLoadTask: its file path and its thumbnail path.
 */
public class GalleryImage {

    private String path;
    private String thumbPath;

    public GalleryImage(String path, String thumbPath) {
        this.path = path;
        this.thumbPath = thumbPath;
    }

    public String getPath() {
        return path;
    }
}
