package net.telvara.ucsone;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int but_boot_blue=0x7f020000;
        public static final int but_boot_gray=0x7f020001;
        public static final int but_down_blue=0x7f020002;
        public static final int but_down_gray=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int icon_critical=0x7f020005;
        public static final int icon_major=0x7f020006;
        public static final int icon_minor=0x7f020007;
        public static final int icon_warning=0x7f020008;
        public static final int locator_blue=0x7f020009;
        public static final int locator_gray=0x7f02000a;
        public static final int ucs_6120_4=0x7f02000b;
        public static final int ucs_6120_8=0x7f02000c;
        public static final int ucs_6120_c=0x7f02000d;
        public static final int ucs_6120_e=0x7f02000e;
        public static final int ucs_6120_f=0x7f02000f;
        public static final int ucs_6120_n=0x7f020010;
        public static final int ucs_6140_4=0x7f020011;
        public static final int ucs_6140_8=0x7f020012;
        public static final int ucs_6140_c=0x7f020013;
        public static final int ucs_6140_e=0x7f020014;
        public static final int ucs_6140_f=0x7f020015;
        public static final int ucs_6140_n=0x7f020016;
        public static final int ucs_6141_4=0x7f020017;
        public static final int ucs_6141_8=0x7f020018;
        public static final int ucs_6141_c=0x7f020019;
        public static final int ucs_6141_e=0x7f02001a;
        public static final int ucs_6141_f=0x7f02001b;
        public static final int ucs_6141_n=0x7f02001c;
        public static final int ucs_6142_4=0x7f02001d;
        public static final int ucs_6142_8=0x7f02001e;
        public static final int ucs_6142_c=0x7f02001f;
        public static final int ucs_6142_e=0x7f020020;
        public static final int ucs_6142_f=0x7f020021;
        public static final int ucs_6142_n=0x7f020022;
        public static final int ucs_6248_f=0x7f020023;
        public static final int ucs_6248_n=0x7f020024;
        public static final int ucs_6248_u=0x7f020025;
        public static final int ucs_6291_f=0x7f020026;
        public static final int ucs_6291_n=0x7f020027;
        public static final int ucs_6291_s=0x7f020028;
        public static final int ucs_6291_t=0x7f020029;
        public static final int ucs_6291_u=0x7f02002a;
        public static final int ucs_6292_f=0x7f02002b;
        public static final int ucs_6292_n=0x7f02002c;
        public static final int ucs_6292_s=0x7f02002d;
        public static final int ucs_6292_t=0x7f02002e;
        public static final int ucs_6292_u=0x7f02002f;
        public static final int ucs_6296_f=0x7f020030;
        public static final int ucs_6296_n=0x7f020031;
        public static final int ucs_6296_s=0x7f020032;
        public static final int ucs_6296_t=0x7f020033;
        public static final int ucs_6296_u=0x7f020034;
        public static final int ucs_b200=0x7f020035;
        public static final int ucs_b230=0x7f020036;
        public static final int ucs_b250=0x7f020037;
        public static final int ucs_b440=0x7f020038;
        public static final int ucs_bp=0x7f020039;
        public static final int ucs_ch_l=0x7f02003a;
        public static final int ucs_ch_r=0x7f02003b;
        public static final int ucs_chas=0x7f02003c;
        public static final int ucs_down=0x7f02003d;
        public static final int ucs_psu=0x7f02003e;
        public static final int ucs_psu_bp=0x7f02003f;
        public static final int ucs_upok=0x7f020040;
    }
    public static final class id {
        public static final int layout=0x7f060001;
        public static final int logs_text=0x7f060000;
        public static final int ucschas=0x7f060002;
        public static final int ucschasimg=0x7f060003;
        public static final int ucschastxt=0x7f060004;
    }
    public static final class layout {
        public static final int logs=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int alert_dialog_cancel=0x7f050002;
        public static final int alert_dialog_ok=0x7f050001;
        public static final int app_name=0x7f050000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
