package net.brivaria.kash5astore;

public class Config {
    // YouTube developer key
    public static final String YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";

    // YouTube video id
    public static final String YOUTUBE_VIDEO_CODE = "=iyqltFTug1I";

}
