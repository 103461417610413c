package com.peldelin.plugin.MediaPlugin;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int music=0x7f020002;
        public static final int next=0x7f020003;
        public static final int pause=0x7f020004;
        public static final int play=0x7f020005;
        public static final int prev=0x7f020006;
        public static final int stop=0x7f020007;
        public static final int thumb_transparent=0x7f020008;
        public static final int video=0x7f020009;
    }
    public static final class id {
        public static final int Vnextbutt=0x7f050013;
        public static final int Vplaupausbutt=0x7f050012;
        public static final int Vprevbutt=0x7f050010;
        public static final int VseekBar=0x7f05000f;
        public static final int Vstopbutt=0x7f050011;
        public static final int discription=0x7f05000c;
        public static final int image=0x7f05000a;
        public static final int imageView1=0x7f050003;
        public static final int linearLayout1=0x7f050001;
        public static final int linearLayout2=0x7f050002;
        public static final int linearLayout3=0x7f050005;
        public static final int linearLayout4=0x7f05000d;
        public static final int list=0x7f050000;
        public static final int nextbutt=0x7f050009;
        public static final int plaupausbutt=0x7f050008;
        public static final int post_title=0x7f05000b;
        public static final int prevbutt=0x7f050006;
        public static final int seekBar=0x7f050004;
        public static final int stopbutt=0x7f050007;
        public static final int videoView1=0x7f05000e;
        public static final int webView1=0x7f050014;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int musicplayer=0x7f030001;
        public static final int post_element=0x7f030002;
        public static final int videoplayer=0x7f030003;
        public static final int webviewer=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
