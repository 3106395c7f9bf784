package com.evrerel.flagship.json;

import java.util.List;

/** The configuration of a video of the video host: its files, by profile. */
public class VimeoMeta {
    public Request request;

    public static class Request {
        public Files files;
    }

    public static class Files {
        public H264 h264;
        public List<MetaProfile> progressive;
    }

    public static class H264 {
        public MetaProfile hd;
        public MetaProfile sd;
        public MetaProfile mobile;
    }

    public static class MetaProfile {
        public String url;
        public int width;
        public int height;
        public String quality;
    }
}
