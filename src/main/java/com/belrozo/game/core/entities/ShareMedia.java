/*
 * Plain data carrier for a share request: the four nested kinds extend BaseMedia, and each
 * is...Media check only tests its field for null. Several checks can therefore be true at once if
 * more than one field is filled, and all are false when none is.
 */
package com.belrozo.game.core.entities;

import java.util.List;

/**
 * A share request as the game sends it (JSON): one of textMedia, pictureMedia, videoMedia or
 * webMedia is set.
 */
public class ShareMedia {
    public TextMedia textMedia;
    public PictureMedia pictureMedia;
    public VideoMedia videoMedia;
    public WebMedia webMedia;

    public boolean isTextMedia() {
        return textMedia != null;
    }

    public boolean isPictureMedia() {
        return pictureMedia != null;
    }

    public boolean isVideoMedia() {
        return videoMedia != null;
    }

    public boolean isWebMedia() {
        return webMedia != null;
    }

    public static class TextMedia extends BaseMedia {
        public String content;
    }

    public static class PictureMedia extends BaseMedia {
        /** Local file paths. */
        public List<String> pictureUris;
    }

    public static class VideoMedia extends BaseMedia {
        /** Local file paths. */
        public List<String> videoUris;
    }

    public static class WebMedia extends BaseMedia {
        public String webUrl;
        /** Local path of the thumbnail. */
        public String thumbUri;
    }
}
