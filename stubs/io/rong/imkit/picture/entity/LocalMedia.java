// Stand-in for RongCloud IMKit's picture-picker LocalMedia, which no registry here serves: a picked
// file's path and MIME type, the members the adapters call.
package io.rong.imkit.picture.entity;

public class LocalMedia {
    private final String path;
    private final String mimeType;

    public LocalMedia(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }
}
