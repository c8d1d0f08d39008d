/*
 * Bundles several unrelated deferred jobs into one Runnable, picking the job by kind and casting
 * target to the type that job expects, so a mismatched pair fails with ClassCastException. The
 * jobs release a ToneGenerator, refresh an activity's options menu, run a stored runnable once and
 * clear it, and refresh a CompatDelegate. Others load emoji font metadata and report it to a
 * callback, dispatch ON_PAUSE and ON_STOP on a lifecycle registry, and recreate an activity, using
 * a reflective relaunch on older API levels. Unknown kinds do nothing.
 */
package app.voice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;

import common.StreamUtils;
import compat.CompatActivity;
import compat.CompatDelegate;
import fonts.FontResult;
import mapping.BufferMapping;
import recreator.RecreationCallbacks;
import recreator.RecreationTask;
import recreator.Recreator;
import typeface.TypefaceLoader;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ToneGenerator toneGenerator = (ToneGenerator) this.target;
                toneGenerator.release();
                return;
            case 1:
                ((CompatActivity) this.target).invalidateOptionsMenu();
                return;
            case 2:
                androidx.activity.h_2 pending = (androidx.activity.h_2) this.target;
                // The stored runnable is cleared after it runs, so a second run of this task does
                // nothing; if run throws, b stays set.
                Runnable runnable = pending.b;
                if (runnable != null) {
                    runnable.run();
                    pending.b = null;
                    return;
                }
                return;
            case 3:
                CompatDelegate.refresh((CompatDelegate) this.target);
                return;
            case 4: {
                androidx.emoji2.text.r_2 loader = (androidx.emoji2.text.r_2) this.target;
                // Loading is skipped when no callback is set in h; lock d guards h here and at
                // each report below.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontResult font = loader.b();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any nonzero result code fails the load, which the catch below reports
                    // through onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    androidx.emoji2.text.u_2 repo;
                    try {
                        // Each beginSection is matched by exactly one endSection on the normal
                        // path and on every throwing path, so the trace stack stays balanced.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.a;
                        Typeface typeface = TypefaceLoader.impl.fromFonts(context, new FontResult[]{font}, 0);
                        MappedByteBuffer buffer = BufferMapping.map(loader.a, font.uri);
                        // Both the typeface and the mapped file are needed; either one null fails
                        // the load.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = new androidx.emoji2.text.u_2(typeface, StreamUtils.readMetadata(buffer));
                        } catch (Throwable inner) {
                            Trace.endSection();
                            throw inner;
                        }
                        Trace.endSection();
                    } catch (Throwable outer) {
                        Trace.endSection();
                        throw outer;
                    }
                    Trace.endSection();
                    // Success and failure both report under lock d to the callback, if still set,
                    // and then both call loader.a().
                    synchronized (loader.d) {
                        StreamUtils callback = loader.h;
                        if (callback != null) {
                            callback.onLoaded(repo);
                        }
                    }
                    loader.a();
                    return;
                } catch (Throwable failure) {
                    synchronized (loader.d) {
                        StreamUtils callback = loader.h;
                        if (callback != null) {
                            callback.onFailed(failure);
                        }
                    }
                    loader.a();
                    return;
                }
            }
            case 5:
                androidx.lifecycle.x_2 processOwner = (androidx.lifecycle.x_2) this.target;
                int count = processOwner.b;
                androidx.lifecycle.s_2 registry = processOwner.f;
                // When b is 0, c is set and ON_PAUSE sent; ON_STOP follows only if a is also 0 and
                // c is set, then d is set. With b = 0 and a = 1, only ON_PAUSE is sent.
                if (count == 0) {
                    processOwner.c = true;
                    registry.d(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
                }
                if (processOwner.a == 0 && processOwner.c) {
                    registry.d(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                    processOwner.d = true;
                    return;
                }
                return;
            case 6: {
                Activity activity = (Activity) this.target;
                // A finishing activity is not recreated.
                if (activity.isFinishing()) {
                    return;
                }
                int sdk = Build.VERSION.SDK_INT;
                // From API 28 on, plain recreate is used directly.
                if (sdk >= Build.VERSION_CODES.P) {
                    activity.recreate();
                    return;
                }
                // On API 26 and 27 the reflective relaunch method must exist as well as a stop
                // method; below that a stop method is enough, and recreate runs inside the
                // callback window.
                boolean relaunch = sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1;
                Method method = Recreator.relaunchMethod;
                if ((!relaunch || method != null) && (Recreator.stopMethod != null || Recreator.legacyStopMethod != null)) {
                    try {
                        Object token = Recreator.tokenField.get(activity);
                        if (token != null) {
                            Object thread = Recreator.threadField.get(activity);
                            if (thread != null) {
                                Application application = activity.getApplication();
                                // Callbacks are registered and RecreationTask kind 0 is posted
                                // before the relaunch; the finally posts a second task with the
                                // application and callbacks whether or not the relaunch throws.
                                RecreationCallbacks callbacks = new RecreationCallbacks(activity);
                                application.registerActivityLifecycleCallbacks(callbacks);
                                Handler handler = Recreator.handler;
                                handler.post(new RecreationTask(callbacks, 0, token));
                                try {
                                    if (relaunch) {
                                        method.invoke(thread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } finally {
                                    handler.post(new RecreationTask(application, callbacks, 1, false));
                                }
                                return;
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
                // Fall back to a plain recreate when the reflective relaunch is unavailable or failed
                activity.recreate();
                return;
            }
            default:
                return;
        }
    }
}
