/*
 * Gathers stateless helpers for null-safe values, ids, hashes and running or waiting on tasks,
 * with a few shared counters and a pattern cache. The id counters and the SecureRandom are static,
 * so every caller in the process draws from the same sequences. The waiting helpers never leak
 * InterruptedException: they either restore the thread's interrupt flag and return, or restore it
 * and throw IllegalStateException.
 */
package com.cylavel.common.lang;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.lang.function.Supplier;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * Small language helpers: null-safe comparisons, tokens and ids, hashing, running and waiting.
 */
public final class LangUtils {
    /**
     * LogFactory names the logger after the first caller outside Logger2, which here is LangUtils'
     * static initialiser.
     */
    private static final Logger2 log = Logger2.LogFactory.getLogger();

    public static final Runnable EMPTY_RUNNABLE = () -> { };
    /**
     * One shared SecureRandom, which randomString draws from.
     */
    public static final Random random = new SecureRandom();

    /**
     * Starts at 0, so the first nextId is 1; incrementAndGet wraps past Integer.MAX_VALUE to
     * Integer.MIN_VALUE.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    // Request codes must fit in the lower 16 bits.
    private static final AtomicInteger shortIds = new AtomicInteger(0x1000);
    /**
     * Compiled patterns keyed by their regex text, shared by all threads through the concurrent
     * map.
     */
    private static final Map<String, Pattern> patterns = new ConcurrentHashMap<>();

    private LangUtils() {
    }

    //--------------------------------------------------------------------------------------------
    // values

    @SafeVarargs
    public static <T> T firstNonNull(T... values) {
        // An empty argument list, or one holding only nulls, gives null.
        for (T v : values)
            if (v != null)
                return v;
        return null;
    }

    public static <T> T firstNonNullOfThree(T a, T b, T c) {
        // c is returned as is, so three nulls give null.
        return a != null ? a : b != null ? b : c;
    }

    @SafeVarargs
    public static <T> T coalesce(T... values) {
        return firstNonNull(values);
    }

    public static <T> T orDefault(@Nullable T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static boolean equalsNullSafe(@Nullable Object a, @Nullable Object b) {
        // Null equals only null; otherwise a's equals decides.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean areEqual(@Nullable Object a, @Nullable Object b) {
        return equalsNullSafe(a, b);
    }

    public static boolean toStringEquals(@Nullable Object a, @Nullable Object b) {
        // Compares the string forms, so Integer 5 and "5" count as equal, and two nulls are equal.
        return equalsNullSafe(toStringOrNull(a), toStringOrNull(b));
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static String toStringOrNull(@Nullable Object o) {
        return o == null ? null : o.toString();
    }

    public static String toStringOrEmpty(@Nullable Object o) {
        return o == null ? "" : o.toString();
    }

    /** Trims the text and turns it into Unicode NFC; null stays null. */
    public static String normalize(@Nullable String s) {
        return s == null ? null : Normalizer.normalize(s.trim(), Normalizer.Form.NFC);
    }

    public static <E extends Enum<E>> E enumByOrdinal(Class<E> type, @Nullable Integer ordinal) {
        E[] values = type.getEnumConstants();
        // Any ordinal outside the range gives null; with three constants, ordinals 0 to 2 map and
        // 3 or -1 give null.
        return ordinal == null || ordinal < 0 || ordinal >= values.length ? null : values[ordinal];
    }

    public static <E extends Enum<E>> E enumValueOrNull(Class<E> type, @Nullable String name) {
        if (name == null)
            return null;
        try {
            // The match is case sensitive; an unknown name gives null instead of
            // IllegalArgumentException.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The provider's value, or null when it can't give one here (e.g. out of its scope). */
    public static <T> T getOrNull(@Nullable Provider<? extends T> provider) {
        if (provider == null)
            return null;
        try {
            // Any RuntimeException from the provider becomes null, so a null result can mean
            // either no value or a failed get.
            return provider.get();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... values) {
        // Copies into an ArrayList, so the result can grow, unlike the fixed-size Arrays.asList
        // view.
        return values == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(values));
    }

    /** Removes from the list every element found in {@code toRemove}, and returns the list. */
    public static <T> List<T> removeAll(List<T> list, Collection<?> toRemove) {
        // Changes the given list in place; the same list is returned for chaining.
        list.removeAll(toRemove);
        return list;
    }

    public static boolean isClassAvailable(Supplier<Class<?>> classRef) {
        try {
            // Calling the supplier resolves the class reference; a LinkageError such as
            // NoClassDefFoundError means the class can't be loaded here.
            return classRef.get() != null;
        } catch (LinkageError e) {
            return false;
        }
    }

    /**
     * Always throws: unchecked exceptions and errors as they are, checked ones wrapped in
     * RuntimeException; the return type only lets callers write "throw propagate(t)".
     */
    public static RuntimeException propagate(Throwable t) {
        if (t instanceof RuntimeException)
            throw (RuntimeException) t;
        if (t instanceof Error)
            throw (Error) t;
        throw new RuntimeException(t);
    }

    public static Pattern compilePattern(String regex) {
        // Looks up the cache first and compiles and stores the pattern on first use, so later
        // calls with the same text reuse one Pattern.
        Pattern p = patterns.get(regex);
        if (p == null) {
            p = Pattern.compile(regex);
            patterns.put(regex, p);
        }
        return p;
    }

    //--------------------------------------------------------------------------------------------
    // ids, tokens, hashes

    public static String newToken() {
        // A random version-4 UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }

    public static String newUniqueKey() {
        // The token prefixed with "com.cylavel.common.lang.LangUtils#".
        return LangUtils.class.getName() + "#" + newToken();
    }

    public static int nextId() {
        return ids.incrementAndGet();
    }

    public static int nextShortId() {
        // Only the low 16 bits are kept: the first call gives 0x1001, and after 61440 calls the
        // counter reaches 0x10000, which masks to 0 and starts over.
        return shortIds.incrementAndGet() & 0xFFFF;
    }

    public static String randomString() {
        // 24 random bytes encode to exactly 32 URL-safe Base64 characters, so no padding would
        // appear anyway.
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static byte[] digest(String algorithm, String s) {
        try {
            // Hashes the UTF-8 bytes; an unavailable algorithm becomes an IllegalStateException.
            return MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5Base64(String s) {
        // MD5's 16 bytes give 24 Base64 characters, ending in "==".
        return Base64.getEncoder().encodeToString(digest("MD5", s));
    }

    /** SHA-256 of the value with this install's salt, Base64. */
    public static String hashWithRandomSalt(@Nullable String s) {
        // AppContextHolder.appSalt is prepended to the text before SHA-256, so equal inputs hash
        // alike only under the same salt; the 32-byte digest gives 44 characters.
        return s == null ? null : Base64.getEncoder().encodeToString(digest("SHA-256", AppContextHolder.appSalt + s));
    }

    /** Unsalted MD5 of the value, Base64. */
    public static String hashFast(@Nullable String s) {
        return s == null ? null : md5Base64(s);
    }

    public static String urlEncode(@Nullable String s) {
        return urlEncodeUtf8(s);
    }

    public static String urlDecodeUtf8(@Nullable String s) {
        // Form decoding: '+' becomes a space and %XX sequences are read as UTF-8.
        return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static String urlEncodeUtf8(@Nullable String s) {
        if (s == null)
            return null;
        try {
            // Form encoding: a space becomes '+', not "%20".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    //--------------------------------------------------------------------------------------------
    // running and waiting

    public static void run(@Nullable Runnable r) {
        if (r != null)
            r.run();
    }

    public static void runIfPresent(@Nullable Runnable r) {
        run(r);
    }

    public static void runAll(@Nullable Collection<? extends Runnable> tasks) {
        if (tasks == null)
            return;
        // Iterates over a copy, so a task that changes the collection causes no
        // ConcurrentModificationException; null entries are skipped by run.
        for (Runnable r : new ArrayList<>(tasks))
            run(r);
    }

    /** Runs every task; a task that throws is logged and the rest still run. */
    public static void runAllSafely(@Nullable Collection<? extends Runnable> tasks) {
        if (tasks == null)
            return;
        // Only RuntimeException is caught; an Error from a task still stops the loop.
        for (Runnable r : new ArrayList<>(tasks)) {
            try {
                run(r);
            } catch (RuntimeException e) {
                log.error(e);
            }
        }
    }

    public static <T> void acceptAll(Collection<? extends Consumer2<? super T>> consumers, T value) {
        // Iterates over a copy; an exception from one consumer stops the ones after it.
        for (Consumer2<? super T> c : new ArrayList<>(consumers))
            c.accept(value);
    }

    /** Runs the tasks on the executor and waits until all have ended; the first failure is rethrown. */
    public static void submitAllAndWait(ExecutorService executor, Collection<? extends Runnable> tasks) {
        // Every task is submitted before any wait, so they can run in parallel on the executor.
        List<Future<?>> futures = new ArrayList<>(tasks.size());
        for (Runnable r : tasks)
            futures.add(executor.submit(r));
        RuntimeException failure = null;
        for (Future<?> f : futures) {
            try {
                getUninterruptibly(f);
            } catch (ExecutionException e) {
                // Keeps only the first failure in submission order and still waits for the rest,
                // so no task is left running when this returns.
                if (failure == null)
                    failure = new RuntimeException(e.getCause());
            }
        }
        if (failure != null)
            throw failure;
    }

    /**
     * Keeps calling get until the future ends, so an interrupt never cuts the wait short; the
     * interrupt flag is restored in finally once the result or failure arrives.
     */
    private static void getUninterruptibly(Future<?> f) throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    f.get();
                    return;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted)
                Thread.currentThread().interrupt();
        }
    }

    public static void cancelFuture(@Nullable Future<?> future) {
        if (future != null)
            future.cancel(false);
    }

    public static void awaitLatch(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interrupt into an unchecked
            // exception, so code further up can still see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Waits up to {@code timeoutMillis} for the latch; true when it opened. */
    public static boolean awaitLatchAfterDelay(CountDownLatch latch, long timeoutMillis) {
        try {
            // Returns false when the timeout passes with the latch still closed.
            return latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Waits on the monitor, which the caller holds; an interrupt only ends the wait. */
    public static void waitQuietly(Object monitor) {
        try {
            // wait throws IllegalMonitorStateException unless the caller holds the monitor, and it
            // can also return on a spurious wakeup, so callers re-check their condition.
            monitor.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void joinThread(Thread thread) {
        try {
            // An interrupt ends the join early, while the joined thread may still be running.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void closeQuietly(@Nullable Closeable c) {
        if (c == null)
            return;
        try {
            // An IOException from close is logged at debug and dropped; unchecked exceptions still
            // propagate.
            c.close();
        } catch (IOException e) {
            log.debug(e);
        }
    }
}
