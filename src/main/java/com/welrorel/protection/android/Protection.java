package com.welrorel.protection.android;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import app.tango.internal.AsyncValue;
import app.tango.internal.ByteEncoder;
import app.tango.internal.DataRecord;
import app.tango.internal.DebugSettingsParser;
import app.tango.internal.DeviceIdentifier;
import app.tango.internal.Encodings;
import app.tango.internal.ExecutorReceiver;
import app.tango.internal.HttpRequest;
import app.tango.internal.HttpResponse;
import app.tango.internal.HttpTransport;
import app.tango.internal.IdentifierProvider;
import app.tango.internal.IndexHolder;
import app.tango.internal.PreferenceStore;
import app.tango.internal.PreferenceStores;
import app.tango.internal.RecordBuilder;
import app.tango.internal.RecordParseException;
import app.tango.internal.RecordReader;
import app.tango.internal.RecordWriter;
import app.tango.internal.ReflectionCache;
import app.tango.internal.RequestConfig;
import app.tango.internal.SessionContext;
import app.tango.internal.SessionTracker;
import app.tango.internal.TokenAcquisition;
import app.tango.internal.Urls;

import com.welrorel.protection.functional.Mapper;
import com.welrorel.protection.functional.Option;
import com.welrorel.protection.functional.Receiver;
import com.welrorel.protection.functional.ResultValue;
import com.welrorel.protection.functional.Supplier;
import com.welrorel.protection.functional.TokenMapper;
import com.welrorel.protection.model.DebugSettings;
import com.welrorel.protection.model.InternalFailureException;
import com.welrorel.protection.model.NetworkFailureException;
import com.welrorel.protection.model.Payload;
import com.welrorel.protection.model.PayloadHeader;
import com.welrorel.protection.model.ProtectionException;
import com.welrorel.protection.model.TimedValue;
import com.welrorel.protection.model.TokenData;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Protection {

    private static int errorIndex;
    private static int errorOffset = 1;
    static int auxCounter = 1;
    /**
     * Character table that decodeString reads from, starting at the offset each caller passes; it
     * is assigned by initEncoded.
     */
    private static char[] encodedChars;
    /**
     * Seed handed to the per-character decode step inside decodeString, the same for every string.
     */
    private static long encodedSeed;
    /**
     * Header built once from a decoded string in the static initializer; createChildren combines
     * it with each payload.
     */
    private static final PayloadHeader protectionSource;
    /**
     * Error handlers keyed by throwable class, shared by every instance in the process;
     * runWithFallback consults it only for throwables that are not Exceptions.
     */
    private static final HashMap<Class<?>, ErrorHandler> errorHandlers;
    /**
     * False means runWithFallback matches only the exact class of a throwable; true means it takes
     * the first registered key that is a superclass or the same class.
     */
    private static boolean subclassErrorHandling;
    static int tokenCounter;
    /**
     * Runs the fetch job in the background and delivers its timed result either to a receiver or
     * to a blocking caller.
     */
    private final AsyncValue<ResultValue<TokenData, ProtectionException>> tokenSupplier;
    /**
     * Receives each successful token together with the timing of the result it came from; see
     * forwardResult.
     */
    private final Receiver<TimedValue<TokenData>> resultReceiver;
    /**
     * Turns TokenData into the string given to callers; built per instance with its own Random.
     */
    private final TokenMapper<TokenData, String> tokenMapper;

    static {
        // Must run before the first decodeString call below, which reads encodedChars and
        // encodedSeed; without it the table would still be null.
        initEncoded();
        KeyEvent.normalizeMetaState(0);
        ViewConfiguration.getLongPressTimeout();
        CdmaCellLocation.convertQuartSecToDecDegrees(0);
        ViewConfiguration.getScrollFriction();
        ViewConfiguration.getScrollBarSize();
        View.MeasureSpec.makeMeasureSpec(0, 0);
        int length = 226 - AndroidCharacter.getMirror('0');
        char key = (char) (View.getDefaultSize(0, 0) + 5871);
        int offset = TextUtils.indexOf("", "") + 181;
        Object[] out = new Object[1];
        // decodeString has no return value and writes its result into out[0], so the caller reads
        // it from there and casts it.
        decodeString(length, key, offset, out);
        String source = ((String) out[0]).intern();
        protectionSource = new PayloadHeader(source);
        // The handler map is filled here, so UnsatisfiedLinkError already has a handler before any
        // instance is built.
        errorHandlers = createDefaultErrorHandlerMap();
        subclassErrorHandling = false;
        int next = auxCounter + 67;
        tokenCounter = next % 128;
        if ((next % 2 != 0 ? 3 : 26) == 3) {
            try {
                int unused = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Default factory: no debug settings and no device identifier, so runWithFallback logs no
     * timings and the acquisition gets an empty identifier.
     */
    public static Protection protection(Context context, URL endpoint) {
        int next = auxCounter + 103;
        tokenCounter = next % 128;
        Protection instance;
        if ((next % 2 != 0 ? 48 : 86) != 86) {
            // Both branches build the same instance with the same arguments.
            instance = protection(context, endpoint, HttpTransport.create(), TimeSource.INSTANCE,
                    DefaultLogger.INSTANCE, Option.empty(), false);
        } else {
            instance = protection(context, endpoint, HttpTransport.create(), TimeSource.INSTANCE,
                    DefaultLogger.INSTANCE, Option.empty(), false);
        }
        int after = auxCounter + 99;
        tokenCounter = after % 128;
        if ((after % 2 != 0 ? 1 : 0) != 0) {
            try {
                int unused = ((Object[]) null).length;
                return instance;
            } catch (Throwable e) {
                throw e;
            }
        }
        return instance;
    }

    /**
     * The settings text is parsed into DebugSettings; supplying it at all is what later sets the
     * debug flag that turns on timing log lines in runWithFallback and is passed to
     * ResultReporter.
     */
    public static Protection protection(Context context, URL endpoint, String settings) {
        Protection instance = protection(context, endpoint, HttpTransport.create(), TimeSource.INSTANCE,
                DefaultLogger.INSTANCE, Option.of(new DebugSettings(DebugSettingsParser.parse(settings))), false);
        int next = auxCounter + 5;
        tokenCounter = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return instance;
        }
        try {
            int unused = 79 / 0;
            return instance;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Same as the default factory, except that secure decides whether a device identifier, when
     * one is found, is attached to token requests.
     */
    public static Protection protection(Context context, URL endpoint, boolean secure) {
        int next = auxCounter + 29;
        tokenCounter = next % 128;
        Protection instance;
        if ((next % 2 != 0 ? 0 : 1) != 1) {
            instance = protection(context, endpoint, HttpTransport.create(), TimeSource.INSTANCE,
                    DefaultLogger.INSTANCE, Option.empty(), secure);
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            instance = protection(context, endpoint, HttpTransport.create(), TimeSource.INSTANCE,
                    DefaultLogger.INSTANCE, Option.empty(), secure);
        }
        return instance;
    }

    private static Protection protection(Context context, URL endpoint,
                                         Mapper<HttpRequest, HttpResponse, IOException> transport,
                                         Supplier<Long> timeSupplier, Receiver<String> logger,
                                         Option<DebugSettings> orGet, boolean secure) {
        int next = tokenCounter + 103;
        auxCounter = next % 128;
        int parity = next % 2;
        // Each argument to decodeString is a constant adjusted by a platform call on empty or zero
        // input; for example getTrimmedLength of an empty string is 0, so 29 characters are
        // decoded here.
        int endpointLength = 29 - TextUtils.getTrimmedLength("");
        int zero = 0;
        char endpointKey = (char) (ImageFormat.getBitsPerPixel(0) + 1);
        int endpointOffset = ExpandableListView.getPackedPositionType(0L);
        Object[] endpointPath = new Object[1];
        decodeString(endpointLength, endpointKey, endpointOffset, endpointPath);
        // The decoded path is resolved against the caller's endpoint, so requests go to a fixed
        // location under that URL.
        URL welrorelEndpoint = Urls.resolve(endpoint, ((String) endpointPath[0]).intern());
        // The application context, not the caller's context, backs the preferences, device info
        // and account manager below.
        Context aggregatedContext = context.getApplicationContext();
        float maxVolume = AudioTrack.getMaxVolume();
        // The nested conditional is a sign function giving 1, 0 or -1; getMaxVolume returns 1.0,
        // so the preference file name is 12 - 1 = 11 characters long.
        int prefsLength = 12 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        char prefsKey = (char) (TextUtils.indexOf("", '0') + 55461);
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        int prefsOffset = 29 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
        Object[] prefsName = new Object[1];
        decodeString(prefsLength, prefsKey, prefsOffset, prefsName);
        // MODE_PRIVATE keeps the stored token file readable only by this app.
        SharedPreferences sharedPreferences = aggregatedContext.getSharedPreferences(((String) prefsName[0]).intern(), Context.MODE_PRIVATE);
        StoredTokenWriter writer = StoredTokenWriter.INSTANCE;
        StoredTokenReader reader = StoredTokenReader.INSTANCE;
        float complexToFloat = TypedValue.complexToFloat(0);
        int storeLength = 11 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        char storeKey = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        int storeOffset = 40 - Color.red(0);
        Object[] storeName = new Object[1];
        decodeString(storeLength, storeKey, storeOffset, storeName);
        // One store serves as both writer and reader of the stored token; it is passed twice
        // below, once as the receiver of new tokens and once as the supplier of the stored one.
        PreferenceStore preferencesWrapper = PreferenceStores.create(sharedPreferences, writer, reader,
                ((String) storeName[0]).intern());
        // One session object is shared by DeviceInfo, the SessionTracker and the acquisition, so
        // all three see the same session state.
        SessionContext session = SessionContext.create();
        Option<DeviceIdentifier> identifier = DeviceIdentifier.from(context).lookup();
        // Stays empty unless a device identifier was found and secure is true.
        Option ein = Option.empty();
        // The identifier is only sent when one is available and the caller asked for it.
        if ((!identifier.isPresent() ? 1 : zero) != 1) {
            int found = tokenCounter + 117;
            auxCounter = found % 128;
            int foundParity = found % 2;
            if (secure) {
                ein = Option.of(new IdentifierProvider(identifier.get()));
                int wrapped = auxCounter + 113;
                tokenCounter = wrapped % 128;
                int wrappedParity = wrapped % 2;
            } else {
                ein = Option.empty();
            }
        }
        // Every call to a factory creates a new single-thread executor for fetch jobs and a new
        // fixed pool of three threads for the TokenGenerator; nothing here shuts them down.
        return protection(Executors.newSingleThreadExecutor(),
                TokenAcquisition.create(new TokenGenerator(context, Executors.newFixedThreadPool(3)), transport,
                        welrorelEndpoint, RequestConfig.create(), TokenResponseParser.INSTANCE, timeSupplier, logger,
                        orGet, DeviceInfo.collect(aggregatedContext, aggregatedContext.getContentResolver(),
                                aggregatedContext.getResources(), aggregatedContext.getPackageManager(),
                                AccountManager.get(aggregatedContext), session),
                        new SessionTracker(session), session, ein),
                preferencesWrapper, preferencesWrapper, timeSupplier, logger, orGet);
    }

    /**
     * Serializes a token to text with RecordWriter, the inverse of wrapStringSupplier.
     */
    static String acceptToString(TokenData value) {
        int next = auxCounter + 115;
        tokenCounter = next % 128;
        int branch = next % 2 != 0 ? 0 : 1;
        // The text is built before the branch below, so the branch cannot change what is returned.
        String text = RecordWriter.write(value).toString();
        if (branch != 1) {
            try {
                int unused = 23 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int after = auxCounter + 89;
        tokenCounter = after % 128;
        int parity = after % 2;
        return text;
    }

    /**
     * Parses stored text back into a token; text that fails to parse yields an empty Option, so a
     * damaged entry reads the same as no entry. Exceptions other than RecordParseException still
     * propagate.
     */
    static Option wrapStringSupplier(String value) {
        Option parsed;
        try {
            parsed = Option.of(RecordReader.read(new DataRecord(value)));
        } catch (RecordParseException e) {
            return Option.empty();
        }
        int next = auxCounter + 59;
        tokenCounter = next % 128;
        int parity = next % 2;
        return parsed;
    }

    /**
     * Builds a record from the shared static header plus the given payload; the header is the same
     * for every call.
     */
    static DataRecord createChildren(Payload initial) {
        int next = auxCounter + 63;
        tokenCounter = next % 128;
        int parity = next % 2;
        DataRecord children = RecordBuilder.build(protectionSource, initial);
        int after = auxCounter + 25;
        tokenCounter = after % 128;
        if ((after % 2 != 0 ? 0 : 1) != 1) {
            try {
                int unused = 64 / 0;
                return children;
            } catch (Throwable e) {
                throw e;
            }
        }
        return children;
    }

    /**
     * Wiring factory: the debug flag comes only from whether debug settings are present, and the
     * same flag, logger and clock go to both the fetch job and the ResultReporter.
     */
    static Protection protection(Executor jobExecutor,
                                 TokenMapper<Option<TokenData>, TimedValue<ResultValue<TokenData, ProtectionException>>> tokenAcquisition,
                                 Receiver<TokenData> responseReceiver, Supplier<Option<TokenData>> responseSupplier,
                                 Supplier<Long> timeSupplier, Receiver<String> logger, Option<DebugSettings> downstreamSub) {
        boolean hasWelrorel = downstreamSub.isPresent();
        // The AsyncValue is started here, before the Protection instance that wraps it exists.
        AsyncValue supplier = new AsyncValue<>(new FetchTokenCall(tokenAcquisition, responseSupplier,
                responseReceiver, hasWelrorel, logger, timeSupplier), jobExecutor, timeSupplier).start();
        ResultReporter responseHandler = new ResultReporter(hasWelrorel, logger, timeSupplier);
        Protection instance = new Protection(supplier, responseHandler);
        int next = auxCounter + 41;
        tokenCounter = next % 128;
        int parity = next % 2;
        return instance;
    }

    /**
     * Fetch step. The second argument supplies the stored token and the third receives new ones;
     * subMode turns on a timing log line after a successful call.
     */
    static TimedValue runWithFallback(TokenMapper tokenAcquisition, Supplier welrorelSub,
                                      Receiver responseReceiver, boolean subMode, Receiver logger, Supplier timeSupplier) {
        boolean result = false;
        TimedValue tokenResult;
        try {
            // The acquisition gets the stored token as an Option, empty when nothing was stored or
            // the stored text did not parse.
            tokenResult = (TimedValue) tokenAcquisition.apply(welrorelSub.get());
            ((ResultValue) tokenResult.value()).onSuccess(responseReceiver);
            // Without debug mode the result is returned before any log text is decoded or built.
            if (!subMode) {
                return tokenResult;
            }
            StringBuilder builder = new StringBuilder();
            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            int prefixLength = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 59;
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            char prefixKey = (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
            int prefixOffset = 120 - TextUtils.lastIndexOf("", '0', 0);
            Object[] prefix = new Object[1];
            decodeString(prefixLength, prefixKey, prefixOffset, prefix);
            // Integer division drops the remainder, so a duration of 2999 is logged as 2.
            StringBuilder message = builder.append(((String) prefix[0]).intern()).append(tokenResult.duration / 1000L);
            int suffixLength = (byte) KeyEvent.getModifierMetaStateMask() + 4;
            char suffixKey = (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 23964);
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            int suffixOffset = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 117;
            Object[] suffix = new Object[1];
            decodeString(suffixLength, suffixKey, suffixOffset, suffix);
            logger.accept(message.append(((String) suffix[0]).intern()).toString());
        } catch (Exception e) {
            InternalFailureException fallback = new InternalFailureException(new Exception(e),
                    ((Long) timeSupplier.get()).longValue());
            return new TimedValue<>(ResultValue.failure(fallback), ((Long) timeSupplier.get()).longValue(), 0L);
        } catch (Throwable t) {
            Class aKey = t.getClass();
            // Keys come from a HashMap, whose iteration order is not defined, so when two
            // registered superclasses both match, which one handles the throwable is not fixed.
            if (subclassErrorHandling) {
                Iterator iterator = errorHandlers.keySet().iterator();
                while (true) {
                    if ((iterator.hasNext() ? 81 : 1) == 1) {
                        int done = tokenCounter + 57;
                        auxCounter = done % 128;
                        int doneParity = done % 2;
                        break;
                    }
                    int next = auxCounter + 67;
                    tokenCounter = next % 128;
                    int parity = next % 2;
                    Class key = (Class) iterator.next();
                    // For example, with LinkageError registered and subclass mode on, an
                    // UnsatisfiedLinkError matches here; with subclass mode off, only a key equal
                    // to its exact class would.
                    if (key.isAssignableFrom(aKey)) {
                        result = errorHandlers.get(key).handle(t);
                        break;
                    }
                    int after = tokenCounter + 107;
                    auxCounter = after % 128;
                    int afterParity = after % 2;
                }
            } else if ((errorHandlers.containsKey(aKey) ? 1 : 0) == 1) {
                int next = auxCounter + 113;
                tokenCounter = next % 128;
                int parity = next % 2;
                result = errorHandlers.get(aKey).handle(t);
            }
            // A throwable with no matching handler, or whose handler returns false, is rethrown
            // wrapped in a RuntimeException.
            if (!result) {
                throw new RuntimeException(t);
            }
            // A handled throwable becomes a failed result built the same way as in the Exception
            // path.
            InternalFailureException fallback = new InternalFailureException(new Exception(t),
                    ((Long) timeSupplier.get()).longValue());
            return new TimedValue<>(ResultValue.failure(fallback), ((Long) timeSupplier.get()).longValue(), 0L);
        }
        int next = tokenCounter + 57;
        auxCounter = next % 128;
        int parity = next % 2;
        return tokenResult;
    }

    /**
     * Debug log of the age of a successful result; when resultIsSuccess is false nothing is
     * logged.
     */
    static void reportResult(boolean resultIsSuccess, Receiver logger,
                             Supplier timeSupplier, TimedValue finalResult) {
        int next = auxCounter + 25;
        tokenCounter = next % 128;
        if ((next % 2 != 0 ? 43 : 26) != 43) {
            if (!resultIsSuccess) {
                int skipped = tokenCounter + 41;
                auxCounter = skipped % 128;
                int skippedParity = skipped % 2;
                return;
            }
        } else {
            try {
                int unused = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
            if (!resultIsSuccess) {
                int skipped = tokenCounter + 41;
                auxCounter = skipped % 128;
                int skippedParity = skipped % 2;
                return;
            }
        }
        StringBuilder builder = new StringBuilder();
        int prefixLength = 36 - (android.os.Process.myPid() >> 22);
        char prefixKey = (char) (13805 - ImageFormat.getBitsPerPixel(0));
        int prefixOffset = 82 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        Object[] prefix = new Object[1];
        decodeString(prefixLength, prefixKey, prefixOffset, prefix);
        StringBuilder message = builder.append(((String) prefix[0]).intern())
                .append(finalResult.ageAt(((Long) timeSupplier.get()).longValue()) / 1000L);
        int suffixLength = AndroidCharacter.getMirror('0') - 45;
        float pointLength = PointF.length(0.0F, 0.0F);
        char suffixKey = (char) ((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 23964);
        float complexToFloat = TypedValue.complexToFloat(0);
        int suffixOffset = 118 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        Object[] suffix = new Object[1];
        decodeString(suffixLength, suffixKey, suffixOffset, suffix);
        logger.accept(message.append(((String) suffix[0]).intern()).toString());
        int after = tokenCounter + 41;
        auxCounter = after % 128;
        int afterParity = after % 2;
    }

    private Protection(AsyncValue<ResultValue<TokenData, ProtectionException>> tokenSupplier,
                       Receiver<TimedValue<TokenData>> resultReceiver) {
        this.tokenSupplier = tokenSupplier;
        this.resultReceiver = resultReceiver;
        // Each instance gets its own Random, so the encoder's formatting varies per instance.
        this.tokenMapper = TokenEncoder.create(new RandomizedFormatter(new Random()));
    }

    /**
     * Results are delivered on callbackExecutor, not on the fetch thread; see Callback for which
     * exceptions go to onTokenError and which to onToken.
     */
    public final void getToken(Receiver<String> onToken,
                               Receiver<NetworkFailureException> onTokenError,
                               Executor callbackExecutor) {
        tokenSupplier.fetch(ExecutorReceiver.wrap(
                new Callback(onToken, onTokenError),
                callbackExecutor));
        int next = auxCounter + 11;
        tokenCounter = next % 128;
        int parity = next % 2;
    }

    /**
     * Blocks the calling thread until the fetch finishes; the exceptions that Callback catches
     * from Results.unwrap are not caught here and reach the caller.
     */
    public final String blockingGetToken() {
        int next = auxCounter + 55;
        tokenCounter = next % 128;
        String token;
        if ((next % 2 != 0 ? 24 : 34) != 24) {
            // Both branches fetch and unwrap in the same way.
            token = Results.unwrap(handleToken(tokenSupplier.fetchBlocking()));
        } else {
            token = Results.unwrap(handleToken(tokenSupplier.fetchBlocking()));
            try {
                int unused = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int after = auxCounter + 55;
        tokenCounter = after % 128;
        if ((after % 2 != 0 ? 59 : 53) != 53) {
            try {
                int unused = 45 / 0;
                return token;
            } catch (Throwable e) {
                throw e;
            }
        }
        return token;
    }

    private ResultValue<String, ProtectionException> handleToken(TimedValue<ResultValue<TokenData, ProtectionException>> result) {
        // The successful token is forwarded through ForwardResultCall before it is mapped, so the
        // ResultReporter sees the raw TokenData and the caller gets the encoded string.
        ResultValue mapped = result.value().onSuccess(new ForwardResultCall(this, result)).map(tokenMapper);
        int next = auxCounter + 65;
        tokenCounter = next % 128;
        if ((next % 2 != 0 ? 88 : 16) != 16) {
            try {
                int unused = 27 / 0;
                return mapped;
            } catch (Throwable e) {
                throw e;
            }
        }
        return mapped;
    }

    /**
     * Puts the token back into the timing of the result it came from and hands that to
     * resultReceiver.
     */
    final void forwardResult(TimedValue result, TokenData input) {
        int next = auxCounter + 113;
        tokenCounter = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 0) {
            // Both branches make the same call to resultReceiver.
            resultReceiver.accept(result.withValue(input));
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            resultReceiver.accept(result.withValue(input));
        }
    }

    /**
     * Prints the exception's full stack trace into a string, encodes its bytes in
     * Encodings.CHARSET with ByteEncoder and prepends a decoded prefix; Callback delivers this
     * text through onToken.
     */
    private static String formatInternalFailure(InternalFailureException e) {
        StringWriter out = new StringWriter();
        PrintWriter stackTracePrinter = new PrintWriter(out);
        e.printStackTrace(stackTracePrinter);
        StringBuilder builder = new StringBuilder();
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        int prefixLength = 7 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
        char prefixKey = (char) (-1 - ImageFormat.getBitsPerPixel(0));
        int prefixOffset = TextUtils.indexOf("", "", 0) + 51;
        Object[] prefix = new Object[1];
        decodeString(prefixLength, prefixKey, prefixOffset, prefix);
        String formatted = builder.append(((String) prefix[0]).intern())
                .append(ByteEncoder.encode(out.toString().getBytes(Encodings.CHARSET))).toString();
        int next = tokenCounter + 39;
        auxCounter = next % 128;
        int parity = next % 2;
        return formatted;
    }

    private static HashMap<Class<?>, ErrorHandler> createDefaultErrorHandlerMap() {
        HashMap<Class<?>, ErrorHandler> errorHandlers = new HashMap<>();
        // The only default entry. It maps UnsatisfiedLinkError to a logging handler; whether such
        // an error then becomes a failed result or is rethrown depends on what that handler
        // returns.
        errorHandlers.put(UnsatisfiedLinkError.class, new LoggingErrorHandler(ErrorLogger.INSTANCE));
        int next = tokenCounter + 103;
        auxCounter = next % 128;
        if ((next % 2 == 0 ? 39 : 85) != 39) {
            return errorHandlers;
        }
        try {
            int unused = ((Object[]) null).length;
            return errorHandlers;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Logs a decoded prefix followed by the throwable's string form, then returns true, which in
     * runWithFallback's terms means handled.
     */
    static boolean reportError(Receiver logger, Throwable throwable) {
        StringBuilder builder = new StringBuilder();
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int prefixLength = 24 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
        char prefixKey = (char) TextUtils.getOffsetBefore("", 0);
        int prefixOffset = 57 - TextUtils.getCapsMode("", 0, 0);
        Object[] prefix = new Object[1];
        decodeString(prefixLength, prefixKey, prefixOffset, prefix);
        logger.accept(builder.append(((String) prefix[0]).intern()).append(throwable).toString());
        int next = tokenCounter + 125;
        auxCounter = next % 128;
        if ((next % 2 == 0 ? 65 : 56) != 65) {
            return true;
        }
        try {
            int unused = ((Object[]) null).length;
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Replaces any handler already registered for the same class; the change applies to every
     * instance in the process.
     */
    public static void addErrorHandler(Class<?> errorClazz, ErrorHandler handler) {
        int next = auxCounter + 71;
        tokenCounter = next % 128;
        int parity = next % 2;
        errorHandlers.put(errorClazz, handler);
        int after = auxCounter + 25;
        tokenCounter = after % 128;
        int afterParity = after % 2;
    }

    /**
     * Removing the UnsatisfiedLinkError entry makes that error rethrown from runWithFallback
     * unless another key matches it.
     */
    public static void removeErrorHandler(Class<?> errorClazz) {
        int next = tokenCounter + 71;
        auxCounter = next % 128;
        int parity = next % 2;
        errorHandlers.remove(errorClazz);
        int after = tokenCounter + 25;
        auxCounter = after % 128;
        int afterParity = after % 2;
    }

    /**
     * Switches runWithFallback between exact-class and superclass matching for all instances at
     * once.
     */
    public static void setSubclassErrorHandlingOn(boolean subclassErrorHandlingOn) {
        int next = tokenCounter + 53;
        auxCounter = next % 128;
        int parity = next % 2;
        Protection.subclassErrorHandling = subclassErrorHandlingOn;
        int after = tokenCounter + 53;
        auxCounter = after % 128;
        if ((after % 2 == 0 ? 46 : 12) != 46) {
            return;
        }
        try {
            int unused = 59 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static boolean isSubclassErrorHandlingOn() {
        int next = auxCounter + 123;
        tokenCounter = next % 128;
        boolean enabled;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            enabled = subclassErrorHandling;
        } else {
            enabled = subclassErrorHandling;
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        return enabled;
    }

    // Decodes length characters of encodedChars starting at offset into output[0].
    private static void decodeString(int limit, char programKey, int offset, Object[] output) {
        try {
            // The counter lives in an object so the reflected increment call below can advance it;
            // both loops end only because that call moves index.count forward.
            IndexHolder index = new IndexHolder();
            // First pass keeps each decoded value as a long; the second pass narrows them to
            // chars.
            long[] stringChars = new long[limit];
            index.count = 0;
            while ((index.count < limit ? 0 : 1) != 1) {
                int position = index.count;
                // Reads from offset upward, so offset + limit must not exceed the table length or
                // this throws ArrayIndexOutOfBoundsException.
                char encoded = encodedChars[offset + index.count];
                long mixed;
                try {
                    Object[] args = {(int) encoded};
                    // Each reflected method is looked up once and cached in
                    // ReflectionCache.methods under a fixed int key; later calls skip the class
                    // load and getMethod.
                    Object method = ReflectionCache.methods.get(-85953978);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 39,
                                66 - (ViewConfiguration.getScrollBarSize() >> 8),
                                (char) (22726 - TextUtils.indexOf("", '0', 0)))).getMethod("", int.class);
                        ReflectionCache.methods.put(-85953978, method);
                    }
                    // First step: the raw char goes through a static method that returns a long.
                    mixed = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Method.invoke wraps exceptions thrown by the target; rethrowing the cause
                    // lets callers see the original exception instead of the wrapper.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                long currentIndex = index.count;
                long seed = encodedSeed;
                long decoded;
                try {
                    Object[] args = new Object[4];
                    args[3] = (int) programKey;
                    args[2] = seed;
                    args[1] = currentIndex;
                    // Second step: the value from the first step is passed on with the position,
                    // the shared seed and the caller's key, in that argument order.
                    args[0] = mixed;
                    Object method = ReflectionCache.methods.get(312241992);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(19 - KeyEvent.keyCodeFromString(""),
                                View.MeasureSpec.getSize(0) + 1185,
                                (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 54774)))
                                .getMethod("", long.class, long.class, long.class, int.class);
                        ReflectionCache.methods.put(312241992, method);
                    }
                    decoded = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                stringChars[position] = decoded;
                try {
                    Object[] args = new Object[2];
                    // The same holder is passed as both arguments; this call is what advances
                    // index.count.
                    args[1] = index;
                    args[0] = index;
                    Object method = ReflectionCache.methods.get(1632514200);
                    if (method == null) {
                        float maxVolume = AudioTrack.getMaxVolume();
                        method = ((Class) ReflectionCache.loadClass((maxVolume > 0.0F ? 1
                                : maxVolume == 0.0F ? 0 : -1) + 18, 1769 - TextUtils.getCapsMode("", 0, 0),
                                (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 50228)))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methods.put(1632514200, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            char[] keys = new char[limit];
            // The counter is reset so the second pass walks the same positions from zero.
            index.count = 0;
            int next = errorOffset + 63;
            errorIndex = next % 128;
            int parity = next % 2;
            while (true) {
                if ((index.count < limit ? 98 : 25) != 98) {
                    // The finished string goes into output[0], since the method returns nothing.
                    output[0] = new String(keys);
                    return;
                }
                int step = errorIndex + 113;
                errorOffset = step % 128;
                if (step % 2 == 0) {
                    // Each long is cast to int and then to char, so only its low 16 bits are kept.
                    keys[index.count] = (char) (int) stringChars[index.count];
                    try {
                        Object[] args = new Object[2];
                        args[1] = index;
                        args[0] = index;
                        Object method = ReflectionCache.methods.get(1632514200);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(19 - TextUtils.indexOf("", "", 0),
                                    Color.green(0) + 1769, (char) (50228 - (ViewConfiguration.getEdgeSlop() >> 16))))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methods.put(1632514200, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        ((Object) null).hashCode();
                        continue;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                keys[index.count] = (char) (int) stringChars[index.count];
                try {
                    Object[] args = new Object[2];
                    args[1] = index;
                    args[0] = index;
                    Object method = ReflectionCache.methods.get(1632514200);
                    if (method == null) {
                        int classLength = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 19;
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        method = ((Class) ReflectionCache.loadClass(classLength,
                                1769 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                (char) (TextUtils.lastIndexOf("", '0', 0) + 50229)))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methods.put(1632514200, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable undeclared) {
            // Rethrows whatever was caught, checked or not, without wrapping it and without a
            // throws clause on this method.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Forwards every argument to runWithFallback in the same order; by position, the second
     * argument supplies the stored token and the third receives new ones, whatever the names here
     * say.
     */
    static TimedValue runWithFallbackAlias(TokenMapper lambdaInstance, Supplier millisProvider,
                                           Receiver logger, boolean shouldLog, Receiver errorLogger,
                                           Supplier millisUsed) {
        int next = auxCounter + 13;
        tokenCounter = next % 128;
        int parity = next % 2;
        TimedValue fallbackResult = runWithFallback(lambdaInstance, millisProvider, logger, shouldLog, errorLogger, millisUsed);
        int after = tokenCounter + 65;
        auxCounter = after % 128;
        int afterParity = after % 2;
        return fallbackResult;
    }

    /**
     * Calls forwardResult on the given instance; this is how code that holds only a Protection
     * reference reaches the instance method.
     */
    static void forwardResultAlias(Protection originalProtection, TimedValue result, TokenData tokenResult) {
        int next = auxCounter + 15;
        tokenCounter = next % 128;
        int parity = next % 2;
        originalProtection.forwardResult(result, tokenResult);
        int after = tokenCounter + 117;
        auxCounter = after % 128;
        int afterParity = after % 2;
    }

    /**
     * Same result as acceptToString for the same token.
     */
    static String acceptToStringAlias(TokenData value) {
        int next = auxCounter + 85;
        tokenCounter = next % 128;
        int branch = next % 2 != 0 ? 1 : 0;
        String text = acceptToString(value);
        if (branch == 1) {
            try {
                int unused = 25 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return text;
    }

    /**
     * Same result as wrapStringSupplier, including an empty Option for text that does not parse.
     */
    static Option wrapStringSupplierAlias(String value) {
        int next = auxCounter + 27;
        tokenCounter = next % 128;
        int parity = next % 2;
        Option parsed = wrapStringSupplier(value);
        int after = tokenCounter + 25;
        auxCounter = after % 128;
        int afterParity = after % 2;
        return parsed;
    }

    /**
     * Assigns the table and seed that decodeString uses; the static initializer calls this before
     * its first decodeString call.
     */
    static void initEncoded() {
        encodedChars = new char[]{};
        encodedSeed = 1450996635731667605L;
    }

    /**
     * Same record as createChildren for the same payload.
     */
    static DataRecord createChildrenAlias(Payload initial) {
        int next = auxCounter + 3;
        tokenCounter = next % 128;
        int parity = next % 2;
        DataRecord children = createChildren(initial);
        int after = tokenCounter + 7;
        auxCounter = after % 128;
        if ((after % 2 == 0 ? 65 : 70) != 70) {
            try {
                ((Object) null).hashCode();
                return children;
            } catch (Throwable e) {
                throw e;
            }
        }
        return children;
    }

    /**
     * Forwards to reportResult unchanged, so a failed result logs nothing here either.
     */
    static void reportResultAlias(boolean resultIsSuccess, Receiver logger,
                                  Supplier timeSupplier, TimedValue finalResult) {
        int next = auxCounter + 3;
        tokenCounter = next % 128;
        int parity = next % 2;
        reportResult(resultIsSuccess, logger, timeSupplier, finalResult);
        int after = auxCounter + 29;
        tokenCounter = after % 128;
        int afterParity = after % 2;
    }

    /**
     * Same logging and return value as reportError.
     */
    static boolean reportErrorAlias(Receiver logger, Throwable throwable) {
        int next = tokenCounter + 19;
        auxCounter = next % 128;
        int branch = next % 2 == 0 ? 0 : 1;
        boolean handled = reportError(logger, throwable);
        if (branch != 1) {
            try {
                int unused = 49 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return handled;
    }

    /**
     * The cast to T is erased at run time, so the original throwable is thrown unchanged; the
     * RuntimeException return type lets callers write throw sneakyThrow(x), although this method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Inner class, so each Callback keeps a reference to the Protection that created it, stored in
     * owner.
     */
    final class Callback implements Receiver {
        private static int callbackIndex;
        private static int callbackCounter = 1;
        /**
         * Set to the enclosing instance in the constructor so handleResult can call handleToken on
         * it.
         */
        private Protection owner;
        private final Receiver<String> onToken;
        private final Receiver<NetworkFailureException> onError;

        /**
         * Receives the fetch result as a raw Object and casts it to TimedValue; any other type
         * would raise ClassCastException here.
         */
        @Override
        public final void accept(Object arg) {
            int counter = callbackCounter;
            int next = (counter ^ 0x53) + ((counter & 0x53) << 1);
            callbackIndex = next % 128;
            int parity = next % 2;
            handleResult((TimedValue) arg);
            int index = callbackIndex;
            int mask = index & 0x39;
            int merged = index ^ 0x39 | mask;
            int after = (mask ^ merged) + ((merged & mask) << 1);
            callbackCounter = after % 128;
            int afterParity = after % 2;
        }

        Callback(Receiver<String> onToken, Receiver<NetworkFailureException> onError) {
            this.owner = Protection.this;
            this.onToken = onToken;
            this.onError = onError;
        }

        /**
         * Runs on the callback executor; it maps and unwraps the result, then routes the outcome
         * to one of the two receivers.
         */
        private void handleResult(TimedValue<ResultValue<TokenData, ProtectionException>> result) {
            int next = callbackCounter + 115;
            callbackIndex = next % 128;
            int parity = next % 2;
            try {
                // handleToken forwards a successful token to the ResultReporter before the string
                // reaches onToken.
                String tokenBytes = Results.unwrap(owner.handleToken(result));
                onToken.accept(tokenBytes);
            } catch (NetworkFailureException e) {
                // Network failures go to the error receiver and nothing reaches onToken.
                onError.accept(e);
                return;
            } catch (InternalFailureException e) {
                // Internal failures are delivered through onToken as formatted stack-trace text,
                // so onToken can receive either a token or this failure text; any other exception
                // from unwrapping or from onToken propagates to the executor's thread.
                String internalFailure = formatInternalFailure(e);
                onToken.accept(internalFailure);
                return;
            }
            int index = callbackIndex;
            int flipped = index ^ 0x1b;
            int doubled = -(-((index & 0x1b) << 1));
            int after = (flipped ^ doubled) + ((doubled & flipped) << 1);
            callbackCounter = after % 128;
            int afterParity = after % 2;
        }
    }
}
