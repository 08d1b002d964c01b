package com.evtabex.adfree.activity;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int transparent=0x7f040000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int backgroundimg=0x7f020001;
        public static final int button_choosenormal=0x7f020002;
        public static final int button_choosepressed=0x7f020003;
        public static final int button_donenormal=0x7f020004;
        public static final int button_donepressed=0x7f020005;
        public static final int button_doodlenormal=0x7f020006;
        public static final int button_doodlepressed=0x7f020007;
        public static final int button_playnormal=0x7f020008;
        public static final int button_playpressed=0x7f020009;
        public static final int button_redonormal=0x7f02000a;
        public static final int button_redopressed=0x7f02000b;
        public static final int button_savenormal=0x7f02000c;
        public static final int button_savepressed=0x7f02000d;
        public static final int button_sharenormal=0x7f02000e;
        public static final int button_sharepressed=0x7f02000f;
        public static final int button_stopnormal=0x7f020010;
        public static final int button_stoppressed=0x7f020011;
        public static final int button_takenormal=0x7f020012;
        public static final int button_takepressed=0x7f020013;
        public static final int button_undonormal=0x7f020014;
        public static final int button_undopressed=0x7f020015;
        public static final int buttonnormal=0x7f020016;
        public static final int buttonpressed=0x7f020017;
        public static final int buttonsmall=0x7f020018;
        public static final int donate=0x7f020019;
        public static final int fname=0x7f02001a;
        public static final int ic_launcher=0x7f02001b;
        public static final int icon=0x7f02001c;
        public static final int info=0x7f02001d;
        public static final int logo=0x7f02001e;
        public static final int option_bloat=0x7f02001f;
        public static final int option_drag=0x7f020020;
        public static final int option_large=0x7f020021;
        public static final int option_medium=0x7f020022;
        public static final int option_pucker=0x7f020023;
        public static final int option_small=0x7f020024;
        public static final int prevshape=0x7f020025;
        public static final int selector_choose=0x7f020026;
        public static final int selector_done=0x7f020027;
        public static final int selector_doodle=0x7f020028;
        public static final int selector_play=0x7f020029;
        public static final int selector_redo=0x7f02002a;
        public static final int selector_save=0x7f02002b;
        public static final int selector_share=0x7f02002c;
        public static final int selector_stop=0x7f02002d;
        public static final int selector_take=0x7f02002e;
        public static final int selector_undo=0x7f02002f;
        public static final int starthere=0x7f020030;
        public static final int warpbg=0x7f020031;
    }
    public static final class id {
        public static final int GalleryGrid=0x7f080005;
        public static final int WarpedImage=0x7f08000f;
        public static final int bloat=0x7f08001a;
        public static final int blur=0x7f080014;
        public static final int choose=0x7f08000d;
        public static final int color=0x7f080013;
        public static final int desc=0x7f080007;
        public static final int donate=0x7f08000a;
        public static final int done=0x7f080004;
        public static final int doodle=0x7f080010;
        public static final int drag=0x7f08001b;
        public static final int editwv=0x7f080000;
        public static final int header=0x7f080008;
        public static final int image=0x7f080006;
        public static final int info=0x7f080009;
        public static final int large=0x7f080018;
        public static final int logo=0x7f08000b;
        public static final int medium=0x7f080017;
        public static final int normal=0x7f080015;
        public static final int play=0x7f080003;
        public static final int pucker=0x7f080019;
        public static final int restore=0x7f080001;
        public static final int save=0x7f080012;
        public static final int share=0x7f080011;
        public static final int small=0x7f080016;
        public static final int starthere=0x7f08000c;
        public static final int take=0x7f08000e;
        public static final int undo=0x7f080002;
    }
    public static final class layout {
        public static final int edit=0x7f030000;
        public static final int gallery=0x7f030001;
        public static final int gallery_grid_entry=0x7f030002;
        public static final int home=0x7f030003;
        public static final int main=0x7f030004;
        public static final int save=0x7f030005;
        public static final int settings=0x7f030006;
    }
    public static final class menu {
        public static final int warp_menu=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int bloat=0x7f050005;
        public static final int drag=0x7f050006;
        public static final int large=0x7f050003;
        public static final int medium=0x7f050002;
        public static final int modal_message=0x7f050008;
        public static final int modal_title=0x7f050007;
        public static final int pucker=0x7f050004;
        public static final int small=0x7f050001;
    }
    public static final class style {
        public static final int Header=0x7f060004;
        public static final int MediumButton=0x7f060002;
        public static final int MenuButton=0x7f060000;
        public static final int SettingsDialog=0x7f060005;
        public static final int SmallButton=0x7f060001;
        public static final int SmallButtonWrapper=0x7f060003;
        public static final int evtabexTheme=0x7f060006;
    }
}
