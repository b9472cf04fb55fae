package com.dravidor.baseapplib;

public final class R {
    public static final class attr {
        public static final int border_color = 0x7F010001;
        public static final int border_width = 0x7F010000;
    }
    public static final class dimen {
        public static final int widget_margin = 0x7F040000;
    }
    public static final class styleable {
        public static final int[] CircleImageView = new int[] {
            0x7F010000,
            0x7F010001
        };
        public static final int CircleImageView_border_width = 0;
        public static final int CircleImageView_border_color = 1;
    }
}
