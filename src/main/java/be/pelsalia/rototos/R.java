package be.pelsalia.rototos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int button=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int mouth_closed=0x7f020002;
        public static final int mouth_opened=0x7f020003;
    }
    public static final class id {
        public static final int container=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int poploop=0x7f040000;
        public static final int rot1=0x7f040001;
        public static final int rot2=0x7f040002;
        public static final int rot3=0x7f040003;
        public static final int rot4=0x7f040004;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int play_music=0x7f050001;
        public static final int stop_music=0x7f050002;
    }
}
