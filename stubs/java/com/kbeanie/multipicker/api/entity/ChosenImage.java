// Stand-in for the image picker library's ChosenImage: an image the user picked, by the path of its file.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {
    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
