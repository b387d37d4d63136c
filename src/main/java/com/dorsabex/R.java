package com.dorsabex;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int bak=0x7f020001;
        public static final int black=0x7f020013;
        public static final int delete=0x7f020002;
        public static final int desktopicon=0x7f020003;
        public static final int download=0x7f020004;
        public static final int downloaded=0x7f020005;
        public static final int downloading=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int large_icon=0x7f020008;
        public static final int news=0x7f020009;
        public static final int pause=0x7f02000a;
        public static final int play=0x7f02000b;
        public static final int tab_contact_icon_off=0x7f02000c;
        public static final int tab_contact_icon_on=0x7f02000d;
        public static final int tab_episodes_icon_off=0x7f02000e;
        public static final int tab_episodes_icon_on=0x7f02000f;
        public static final int tab_starred_icon_off=0x7f020010;
        public static final int tab_starred_icon_on=0x7f020011;
        public static final int white=0x7f020012;
    }
    public static final class id {
        public static final int about=0x7f06001e;
        public static final int btnModule1=0x7f060009;
        public static final int btnModule2=0x7f06000a;
        public static final int btnModule3=0x7f06000b;
        public static final int button1=0x7f06000d;
        public static final int button2=0x7f06000f;
        public static final int button3=0x7f060010;
        public static final int button4=0x7f060011;
        public static final int contact=0x7f060001;
        public static final int containerBody=0x7f060008;
        public static final int cust_title=0x7f060007;
        public static final int delete=0x7f060006;
        public static final int description=0x7f06001b;
        public static final int download=0x7f060012;
        public static final int downloaded=0x7f060002;
        public static final int episodes=0x7f060000;
        public static final int exit=0x7f06001f;
        public static final int icon=0x7f060003;
        public static final int layout1=0x7f060013;
        public static final int list=0x7f06001d;
        public static final int myCheckedTextView1=0x7f06000c;
        public static final int myDesc=0x7f060015;
        public static final int myLink=0x7f060016;
        public static final int myText=0x7f060019;
        public static final int myTextView1=0x7f06001a;
        public static final int myTitle=0x7f060014;
        public static final int pause=0x7f060018;
        public static final int play=0x7f060017;
        public static final int rl_score=0x7f060005;
        public static final int seekBar1=0x7f06001c;
        public static final int text=0x7f060004;
        public static final int textView1=0x7f06000e;
    }
    public static final class layout {
        public static final int contact=0x7f030000;
        public static final int download_list=0x7f030001;
        public static final int download_row=0x7f030002;
        public static final int layout=0x7f030003;
        public static final int list_row=0x7f030004;
        public static final int m1=0x7f030005;
        public static final int main=0x7f030006;
        public static final int menutest=0x7f030007;
        public static final int news_row=0x7f030008;
        public static final int newscontent=0x7f030009;
        public static final int newslist=0x7f03000a;
        public static final int play=0x7f03000b;
    }
    public static final class menu {
        public static final int menu=0x7f050000;
    }
    public static final class string {
        public static final int MAX=0x7f040002;
        public static final int app_name=0x7f040000;
        public static final int contactSourceUrl=0x7f040007;
        public static final int defaultEmail=0x7f040006;
        public static final int defaultFacebookUrl=0x7f040004;
        public static final int defaultTwitterUrl=0x7f040003;
        public static final int defaultWebsiteUrl=0x7f040005;
        public static final int feed_url=0x7f040001;
    }
}
