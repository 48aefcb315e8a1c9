package teste.ndk;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200ba;
    }
    public static final class layout {
        public static final int main=0x7f030036;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
