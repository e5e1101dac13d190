package com.jaldanix.sdk.bean;

/**
 * One picked or captured image, known by the path of its file.
 */
public class PhotoItem {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
