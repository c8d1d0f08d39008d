package androidx.activity;

/** Stand-in (stubs/) for androidx.activity's back-press callback type. */
public class k_2 {
}
