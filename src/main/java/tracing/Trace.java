package tracing;

import android.os.Build;

/** Trace sections over android.os.Trace. */
public final class Trace {

    private Trace() {
    }

    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= 29 && android.os.Trace.isEnabled();
    }

    public static void beginSection(String sectionName) {
        android.os.Trace.beginSection(sectionName);
    }

    public static void endSection() {
        android.os.Trace.endSection();
    }
}
