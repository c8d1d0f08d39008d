package androidx.fragment.app;

/** Stand-in (stubs/) for androidx.fragment's Fragment type. */
public class o_2 {
}
