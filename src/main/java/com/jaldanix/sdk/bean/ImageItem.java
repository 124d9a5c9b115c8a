/*
 * Holds only a file path; it is null until setFilePath is called, and the path is not checked.
 */
package com.jaldanix.sdk.bean;

/**
 * An image picked from the camera or the album.
 */
public class ImageItem {

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
