package agency.tango.android.avatarview;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755093;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] AvatarView = new int[]{2130968638, 2130968639, 2130968640};
        public static final int AvatarView_av_border_color = 0;
        public static final int AvatarView_av_border_width = 1;
        public static final int AvatarView_av_text_size_percentage = 2;

        private styleable() {
        }
    }

    public static final class color {
        public static final int av_bitmap_background_color = 2131099678;
        public static final int av_default_border = 2131099679;

        private color() {
        }
    }

    public static final class dimen {
        public static final int av_default_border_width = 2131165263;
        public static final int av_default_height = 2131165264;
        public static final int av_default_width = 2131165265;

        private dimen() {
        }
    }

    public static final class attr {
        public static final int av_border_color = 2130968638;
        public static final int av_border_width = 2130968639;
        public static final int av_text_size_percentage = 2130968640;

        private attr() {
        }
    }
}
