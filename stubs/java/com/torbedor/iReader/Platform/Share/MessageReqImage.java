// Stands in for the host app's MessageReqImage: an image share request.
package com.torbedor.iReader.Platform.Share;

public class MessageReqImage {
    public final String text, title, summary, thumbUrl, pos, imagePath, url;

    public MessageReqImage(String text, String title, String summary, String thumbUrl, String pos, String imagePath, String url) {
        this.text = text;
        this.title = title;
        this.summary = summary;
        this.thumbUrl = thumbUrl;
        this.pos = pos;
        this.imagePath = imagePath;
        this.url = url;
    }

    @Override
    public String toString() {
        return "image " + imagePath + " text " + text + " url " + url;
    }
}
