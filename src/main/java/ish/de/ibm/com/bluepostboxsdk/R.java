package ish.de.ibm.com.bluepostboxsdk;

public final class R {
    private R() {}
    public static final class bool {
        public static final int is_tablet=0x7f05000a;
        public static final int use_mockup=0x7f05000c;
        private bool() {}
    }
    public static final class raw {
        public static final int cacerts=0x7f100000;
        private raw() {}
    }
    public static final class string {
        public static final int app_name=0x7f110080;
        private string() {}
    }
}
