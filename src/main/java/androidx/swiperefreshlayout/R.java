package androidx.swiperefreshlayout;

public final class R {
    public static final class id {
        public static int actions = 0x7f060000;
        public static int icon    = 0x7f06007b;
        public static int title   = 0x7f060151;

        private id() { }
    }

    private R() {}
}
