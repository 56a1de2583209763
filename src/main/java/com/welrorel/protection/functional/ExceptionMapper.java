/*
 * Builds and runs a two-step token exchange. protection(previous) runs fetchToken, which applies a
 * RequestTokenFunction bound to this instance. requestToken, reachable from the package through
 * performRequest, does the work: it opens a session, sends a challenge request built from the
 * optional previous token, parses the challenge, and computes a solution and payload. It then
 * closes the session, posts a token request, hands the token's value to a receiver and returns the
 * token in a timed result. Package-visible static helpers let singleton adapters such as
 * UrlKeyMapper, UrlErrorMapper and ScrollMapper reach private logic, and a second group wraps
 * suppliers and mappers so exceptions of an expected type become error ResultValues.
 */
package com.welrorel.protection.functional;

import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements access$100 through protection, so an instance built by create acts as a function from
 * an optional previous token to a timed token result.
 */
public final class ExceptionMapper implements com.welrorel.protection.functional.access$100 {
    /**
     * Counter pair advanced only inside decodeMasked and decodeText, each new value reduced modulo
     * 128.
     */
    private static int sequenceA;
    private static int sequenceB = 1;
    /**
     * Package-visible counter shared with stateHolder: most methods here add a constant to one of
     * the pair and store the result modulo 128 in the other.
     */
    static int receiverCounter = 1;
    /**
     * Set by initDecoder; decodeText XORs it with a fixed constant for DecodeState.decrypt and
     * also passes it unchanged to the per-character reflective call.
     */
    private static long decodeKey;
    /**
     * Source characters for decodeMasked, set by initDecoder; decodeMasked maps every entry
     * through a reflective call before slicing, and skips that pass when the table is null.
     */
    private static char[] decodeTable;
    /**
     * One second in milliseconds, that is 1000, attached as the retry delay when the exchange
     * fails with ProcessingException.
     */
    private static final long TIMEOUT;
    /**
     * Two-entry map built once in the static initializer from decoded strings; defaultRequest
     * copies its entries plus a host entry into the map it gives HttpRequest.create.
     */
    private static final Map<String, String> urlReplacements;
    /**
     * Built from urlReplacements' entries plus one further decoded entry; tokenRequest starts from
     * this map when building the token request.
     */
    private static final Map<String, String> lookup;
    /**
     * Created once with a decoded message and reused as the cause whenever a token that was just
     * received fails its check against a fresh clock reading.
     */
    private static final IOException tokenError;
    /**
     * Second half of the receiverCounter pair; the static initializer sets it to receiverCounter +
     * 79, so with receiverCounter at 1 it starts at 80.
     */
    static int stateHolder;
    /**
     * Encodes the challenge's protection field together with the solution into the payload bytes.
     */
    private final com.welrorel.protection.functional.ErrorHandler<com.welrorel.protection.model.lambda$protection$1, com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6, byte[]> bodyEncoder;
    /**
     * Supplies the context read once per exchange and placed in the solution input.
     */
    private final com.welrorel.protection.functional.setSubclassErrorHandlingOn<com.welrorel.protection.model.getToken> contextSupplier;
    /**
     * Serializes the token body model; createWith sets it to
     * Payloads.wrap(TokenRequestSerializer.INSTANCE).
     */
    private final com.welrorel.protection.functional.access$100<com.welrorel.protection.model.lambda$protection$3, com.welrorel.protection.model.addErrorHandler<com.welrorel.protection.model.lambda$protection$3>> errorHandlerFactory;
    /**
     * Executes both the challenge request and the token request; an IOException from it becomes a
     * NetworkFailureException.
     */
    private final com.welrorel.protection.functional.lambda$protection$4<HttpRequest, HttpResponse, IOException> httpClient;
    /**
     * Parses the body of a successful token response into the token model; createWith uses
     * TokenResponseParser.INSTANCE.
     */
    private final com.welrorel.protection.functional.lambda$protection$4<TextPayload, com.welrorel.protection.model.accept, com.welrorel.protection.model.ProtectionException> tokenParser;
    /**
     * Parses the body of a successful challenge response; its ProcessingException becomes an
     * InternalFailureException with the one-second delay.
     */
    private final com.welrorel.protection.functional.lambda$protection$4<TextPayload, com.welrorel.protection.model.protection, ProcessingException> challengeParser;
    /**
     * Clock given to create; read as a long at the start of each exchange, again for every failure
     * and once more for the final check.
     */
    private final com.welrorel.protection.functional.setSubclassErrorHandlingOn<Long> retryValue;
    /**
     * Attaches a serialized token body to the configured URL; createWith builds it as a
     * TokenRequestFactory.
     */
    private final com.welrorel.protection.functional.access$100<com.welrorel.protection.model.addErrorHandler<com.welrorel.protection.model.lambda$protection$3>, HttpRequest> tokenRequestFactory;
    /**
     * Receives the new token's mapped value during each successful exchange.
     */
    private final com.welrorel.protection.functional.Receiver<String> tokenReceiver;
    /**
     * Turns the challenge URL into an HttpRequest; create passes UrlKeyMapper.INSTANCE here.
     */
    private final com.welrorel.protection.functional.access$100<URL, HttpRequest> urlKeyFactory;
    /**
     * Payloads.wrap of the serializer given to create; turns the model built from the previous
     * token into the serialized challenge request.
     */
    private final com.welrorel.protection.functional.access$100<com.welrorel.protection.model.lambda$protection$2, com.welrorel.protection.model.addErrorHandler<com.welrorel.protection.model.lambda$protection$2>> challengeRequestFactory;
    /**
     * Base address converted once from the URL in createWith; the challenge query is added to it
     * on every exchange.
     */
    private final URI uri;
    /**
     * Optional value copied into every token body.
     */
    private final com.welrorel.protection.functional.isSubclassErrorHandlingOn<com.welrorel.protection.model.internalFailureToken> failureToken;
    /**
     * Derives the solution from the context, the challenge response metadata and the parsed
     * challenge.
     */
    private final com.welrorel.protection.functional.access$100<com.welrorel.protection.model.createDefaultErrorHandlerMap, com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6> solutionMapper;
    /**
     * Combines the solution and the encoded payload into the value sent in the token body.
     */
    private final com.welrorel.protection.functional.ErrorHandler<com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6, byte[], com.welrorel.protection.model.BuildConfig> keyMapper;
    /**
     * Session manager given to create; a session stays open from before the challenge request
     * until the payload for the token body has been computed.
     */
    private final SessionManager valueInPixels;
    /**
     * Optional runtime config from which the report and summary are derived for each token body.
     */
    private final com.welrorel.protection.functional.isSubclassErrorHandlingOn<RuntimeConfig> scrollIndicators;

    static {
        // Must run first: decodeText reads decodeKey and decodeMasked reads decodeTable, and every
        // string built below comes from them.
        initDecoder();
        TIMEOUT = TimeUnit.SECONDS.toMillis(1L);
        Map.Entry[] entries = new Map.Entry[2];
        // Each decodeText count below is computed from a platform call with constant arguments;
        // out[0] receives the decoded string, which is interned before use.
        int i = 1 - View.MeasureSpec.makeMeasureSpec(0, 0);
        Object[] out = new Object[1];
        decodeText("", i, out);
        String s = ((String) out[0]).intern();
        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int i1 = 1 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
        Object[] out1 = new Object[1];
        decodeText("",
                i1, out1);
        // The first urlReplacements entry pairs the two decoded strings as key and value.
        entries[0] = MapUtils.entry(s, ((String) out1[0]).intern());
        int i2 = -TextUtils.lastIndexOf("", '0');
        Object[] out2 = new Object[1];
        decodeText("",
                i2, out2);
        // The second entry maps its decoded key to the empty string.
        entries[1] = MapUtils.entry(((String) out2[0]).intern(), "");
        urlReplacements = MapUtils.mapOf(entries);
        Iterable[] iterables = new Iterable[2];
        // lookup starts from urlReplacements' entries, gets one more decoded entry appended in the
        // array, and is collected into a map by MapUtils.toMap.
        iterables[0] = urlReplacements.entrySet();
        int i3 = -MotionEvent.axisFromString("");
        Object[] out3 = new Object[1];
        decodeText("", i3, out3);
        String s1 = ((String) out3[0]).intern();
        int i4 = 1 - View.resolveSize(0, 0);
        Object[] out4 = new Object[1];
        decodeText("", i4, out4);
        iterables[1] = Collections.singleton(MapUtils.entry(s1, ((String) out4[0]).intern()));
        lookup = MapUtils.toMap(com.welrorel.protection.functional.addErrorHandler.Protection(iterables));
        int i5 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1;
        Object[] out5 = new Object[1];
        decodeText("",
                i5, out5);
        String s2 = ((String) out5[0]).intern();
        // The decoded message becomes the text of the shared tokenError.
        tokenError = new IOException(s2);
        // Seeds stateHolder from receiverCounter so later counter arithmetic starts from a known
        // value.
        int i6 = receiverCounter + 79;
        stateHolder = i6 % 128;
        int i7 = i6 % 2;
    }

    /**
     * Function entry point: casts the argument to the optional previous token and returns what
     * fetchToken produces; an argument of another type raises ClassCastException.
     */
    @Override
    public final Object protection(Object previous) {
        int i = receiverCounter + 87;
        stateHolder = i % 128;
        int i1 = i % 2 != 0 ? 0 : 1;
        com.welrorel.protection.model.lambda$handleToken$5<com.welrorel.protection.functional.lambda$createDefaultErrorHandlerMap$6<com.welrorel.protection.model.accept, com.welrorel.protection.model.ProtectionException>> result = fetchToken((com.welrorel.protection.functional.isSubclassErrorHandlingOn) previous);
        if (i1 != 1) {
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * Public factory: forwards every argument to createWith and adds UrlKeyMapper.INSTANCE and
     * UrlErrorMapper.INSTANCE as the builders for the challenge and token requests, so those
     * requests come from buildDefaultRequest and buildTokenRequest.
     */
    public static com.welrorel.protection.functional.access$100<com.welrorel.protection.functional.isSubclassErrorHandlingOn<com.welrorel.protection.model.accept>, com.welrorel.protection.model.lambda$handleToken$5<com.welrorel.protection.functional.lambda$createDefaultErrorHandlerMap$6<com.welrorel.protection.model.accept, com.welrorel.protection.model.ProtectionException>>> create(com.welrorel.protection.functional.setSubclassErrorHandlingOn<com.welrorel.protection.model.getToken> contextSupplier,
            com.welrorel.protection.functional.lambda$protection$4<HttpRequest, HttpResponse, IOException> httpClient,
            URL url,
            com.welrorel.protection.functional.ErrorHandler<com.welrorel.protection.model.lambda$protection$1, com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6, byte[]> bodyEncoder,
            com.welrorel.protection.functional.access$100<com.welrorel.protection.model.lambda$protection$2, TextPayload> challengeSerializer,
            com.welrorel.protection.functional.setSubclassErrorHandlingOn<Long> clock,
            com.welrorel.protection.functional.Receiver<String> tokenReceiver,
            com.welrorel.protection.functional.isSubclassErrorHandlingOn<com.welrorel.protection.model.internalFailureToken> failureToken,
            com.welrorel.protection.functional.access$100<com.welrorel.protection.model.createDefaultErrorHandlerMap, com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6> solutionMapper,
            com.welrorel.protection.functional.ErrorHandler<com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6, byte[], com.welrorel.protection.model.BuildConfig> keyMapper,
            SessionManager sessionManager,
            com.welrorel.protection.functional.isSubclassErrorHandlingOn<RuntimeConfig> scrollIndicators) {
        int i = receiverCounter + 93;
        stateHolder = i % 128;
        int i1 = i % 2;
        com.welrorel.protection.functional.access$100<com.welrorel.protection.functional.isSubclassErrorHandlingOn<com.welrorel.protection.model.accept>, com.welrorel.protection.model.lambda$handleToken$5<com.welrorel.protection.functional.lambda$createDefaultErrorHandlerMap$6<com.welrorel.protection.model.accept, com.welrorel.protection.model.ProtectionException>>> mapper = createWith(contextSupplier,
                httpClient, url, bodyEncoder, UrlKeyMapper.INSTANCE,
                UrlErrorMapper.INSTANCE, challengeSerializer, clock, tokenReceiver, failureToken, solutionMapper, keyMapper, sessionManager, scrollIndicators);
        int i2 = receiverCounter + 75;
        stateHolder = i2 % 128;
        if ((i2 % 2 != 0 ? 91 : 49) != 91) {
            return mapper;
        }
        try {
            ((Object) null).hashCode();
            return mapper;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Builds the challenge request for a URL from urlReplacements plus an entry holding
     * url.getHost(); the map is rebuilt on every call, so the host entry always matches the given
     * URL.
     */
    private static HttpRequest defaultRequest(URL url) {
        int i = stateHolder + 115;
        receiverCounter = i % 128;
        HttpRequest request;
        if ((i % 2 == 0 ? 0 : 1) != 1) {
            request = HttpRequest.create(url, headersWithHost(urlReplacements, url));
            try {
                int i1 = 19 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            request = HttpRequest.create(url, headersWithHost(urlReplacements, url));
        }
        int i1 = stateHolder + 9;
        receiverCounter = i1 % 128;
        int i2 = i1 % 2;
        return request;
    }

    /**
     * Builds the token request: the map starts from lookup plus the host entry, and the body is
     * the ErrorHandler field of the serialized token body.
     */
    static HttpRequest tokenRequest(URL url, com.welrorel.protection.model.addErrorHandler tokenBody) {
        int i = stateHolder + 105;
        receiverCounter = i % 128;
        int i1 = i % 2;
        HttpRequest request = HttpRequest.createWithBody(url, headersWithHost(lookup, url),
                tokenBody.ErrorHandler);
        int i2 = receiverCounter + 3;
        stateHolder = i2 % 128;
        int i3 = i2 % 2;
        return request;
    }

    /**
     * Assembles an instance: TokenRequestSerializer is wrapped by Payloads.wrap for the token
     * body, TokenResponseParser and ChallengeResponseParser read the two responses,
     * TokenRequestFactory binds tokenRequestBuilder to url, and UriConverter turns url into the
     * base URI for challenge queries.
     */
    private static com.welrorel.protection.functional.access$100<com.welrorel.protection.functional.isSubclassErrorHandlingOn<com.welrorel.protection.model.accept>, com.welrorel.protection.model.lambda$handleToken$5<com.welrorel.protection.functional.lambda$createDefaultErrorHandlerMap$6<com.welrorel.protection.model.accept, com.welrorel.protection.model.ProtectionException>>> createWith(com.welrorel.protection.functional.setSubclassErrorHandlingOn<com.welrorel.protection.model.getToken> contextSupplier,
            com.welrorel.protection.functional.lambda$protection$4<HttpRequest, HttpResponse, IOException> httpClient,
            URL url,
            com.welrorel.protection.functional.ErrorHandler<com.welrorel.protection.model.lambda$protection$1, com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6, byte[]> bodyEncoder,
            com.welrorel.protection.functional.access$100<URL, HttpRequest> defaultRequestBuilder,
            com.welrorel.protection.functional.ErrorHandler<URL, com.welrorel.protection.model.addErrorHandler<com.welrorel.protection.model.lambda$protection$3>, HttpRequest> tokenRequestBuilder,
            com.welrorel.protection.functional.access$100<com.welrorel.protection.model.lambda$protection$2, TextPayload> challengeSerializer,
            com.welrorel.protection.functional.setSubclassErrorHandlingOn<Long> clock,
            com.welrorel.protection.functional.Receiver<String> tokenReceiver,
            com.welrorel.protection.functional.isSubclassErrorHandlingOn<com.welrorel.protection.model.internalFailureToken> failureToken,
            com.welrorel.protection.functional.access$100<com.welrorel.protection.model.createDefaultErrorHandlerMap, com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6> solutionMapper,
            com.welrorel.protection.functional.ErrorHandler<com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6, byte[], com.welrorel.protection.model.BuildConfig> keyMapper,
            SessionManager sessionManager,
            com.welrorel.protection.functional.isSubclassErrorHandlingOn<RuntimeConfig> scrollIndicators) {
        // Arguments are positional and several neighbouring parameters share the same generic
        // interface, so a reordering can still compile while swapping roles; keep this list
        // aligned with the constructor's parameter order.
        ExceptionMapper mapper = new ExceptionMapper(bodyEncoder, contextSupplier, clock, Payloads.wrap(TokenRequestSerializer.INSTANCE), httpClient,
                TokenResponseParser.INSTANCE, ChallengeResponseParser.INSTANCE,
                new TokenRequestFactory(tokenRequestBuilder, url), tokenReceiver, defaultRequestBuilder, challengeSerializer,
                (URI) com.welrorel.protection.functional.lambda$handleToken$5.Protection(UriConverter.INSTANCE, url), failureToken, solutionMapper,
                keyMapper, sessionManager, scrollIndicators);
        int i = stateHolder + 111;
        receiverCounter = i % 128;
        int i1 = i % 2;
        return mapper;
    }

    /**
     * Applies a two-argument request builder to url and tokenBody and casts the result to
     * HttpRequest; a builder returning another type causes ClassCastException here.
     */
    static HttpRequest applyRequestFactory(com.welrorel.protection.functional.ErrorHandler factory, URL url,
            com.welrorel.protection.model.addErrorHandler tokenBody) {
        int i = receiverCounter + 111;
        stateHolder = i % 128;
        int i1 = i % 2 != 0 ? 0 : 1;
        HttpRequest request = (HttpRequest) factory.getToken(url, tokenBody);
        if (i1 != 1) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int i2 = stateHolder + 111;
        receiverCounter = i2 % 128;
        int i3 = i2 % 2;
        return request;
    }

    /**
     * Stores the collaborators; only challengeSerializer is transformed, by Payloads.wrap, while
     * clock and sessionManager are stored in retryValue and valueInPixels.
     */
    private ExceptionMapper(com.welrorel.protection.functional.ErrorHandler<com.welrorel.protection.model.lambda$protection$1, com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6, byte[]> bodyEncoder,
            com.welrorel.protection.functional.setSubclassErrorHandlingOn<com.welrorel.protection.model.getToken> contextSupplier,
            com.welrorel.protection.functional.setSubclassErrorHandlingOn<Long> clock,
            com.welrorel.protection.functional.access$100<com.welrorel.protection.model.lambda$protection$3, com.welrorel.protection.model.addErrorHandler<com.welrorel.protection.model.lambda$protection$3>> errorHandlerFactory,
            com.welrorel.protection.functional.lambda$protection$4<HttpRequest, HttpResponse, IOException> httpClient,
            com.welrorel.protection.functional.lambda$protection$4<TextPayload, com.welrorel.protection.model.accept, com.welrorel.protection.model.ProtectionException> tokenParser,
            com.welrorel.protection.functional.lambda$protection$4<TextPayload, com.welrorel.protection.model.protection, ProcessingException> challengeParser,
            com.welrorel.protection.functional.access$100<com.welrorel.protection.model.addErrorHandler<com.welrorel.protection.model.lambda$protection$3>, HttpRequest> tokenRequestFactory,
            com.welrorel.protection.functional.Receiver<String> tokenReceiver,
            com.welrorel.protection.functional.access$100<URL, HttpRequest> urlKeyFactory,
            com.welrorel.protection.functional.access$100<com.welrorel.protection.model.lambda$protection$2, TextPayload> challengeSerializer,
            URI uri,
            com.welrorel.protection.functional.isSubclassErrorHandlingOn<com.welrorel.protection.model.internalFailureToken> failureToken,
            com.welrorel.protection.functional.access$100<com.welrorel.protection.model.createDefaultErrorHandlerMap, com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6> solutionMapper,
            com.welrorel.protection.functional.ErrorHandler<com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6, byte[], com.welrorel.protection.model.BuildConfig> keyMapper,
            SessionManager sessionManager,
            com.welrorel.protection.functional.isSubclassErrorHandlingOn<RuntimeConfig> scrollIndicators) {
        this.bodyEncoder = bodyEncoder;
        this.contextSupplier = contextSupplier;
        this.errorHandlerFactory = errorHandlerFactory;
        this.httpClient = httpClient;
        this.tokenParser = tokenParser;
        this.challengeParser = challengeParser;
        retryValue = clock;
        this.tokenRequestFactory = tokenRequestFactory;
        this.tokenReceiver = tokenReceiver;
        this.urlKeyFactory = urlKeyFactory;
        challengeRequestFactory = Payloads.wrap(challengeSerializer);
        this.uri = uri;
        this.failureToken = failureToken;
        this.solutionMapper = solutionMapper;
        this.keyMapper = keyMapper;
        valueInPixels = sessionManager;
        this.scrollIndicators = scrollIndicators;
    }

    /**
     * Runs RequestTokenFunction bound to this instance with ProtectionException as the expected
     * error type, applies it to previous, then passes the outcome through ResultWrapper.INSTANCE
     * and FailureMapper.INSTANCE before casting it to the timed result type.
     */
    private com.welrorel.protection.model.lambda$handleToken$5<com.welrorel.protection.functional.lambda$createDefaultErrorHandlerMap$6<com.welrorel.protection.model.accept, com.welrorel.protection.model.ProtectionException>> fetchToken(com.welrorel.protection.functional.isSubclassErrorHandlingOn<com.welrorel.protection.model.accept> previous) {
        com.welrorel.protection.model.lambda$handleToken$5 result = (com.welrorel.protection.model.lambda$handleToken$5) ((com.welrorel.protection.functional.lambda$createDefaultErrorHandlerMap$6) com.welrorel.protection.functional.lambda$protection$3.Protection(new RequestTokenFunction(this),
                com.welrorel.protection.model.ProtectionException.class).protection(previous))
                .protection(ResultWrapper.INSTANCE).ErrorHandler(FailureMapper.INSTANCE);
        int i = receiverCounter + 87;
        stateHolder = i % 128;
        if ((i % 2 != 0 ? 0 : 1) != 0) {
            return result;
        }
        try {
            int length = ((Object[]) null).length;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Rebuilds a timed result with its token wrapped by
     * lambda$createDefaultErrorHandlerMap$6.protection, copying the Protection and ErrorHandler
     * fields into the positions that requestToken fills with the start time and the lifetime in
     * milliseconds.
     */
    private static com.welrorel.protection.model.lambda$handleToken$5 wrapResult(com.welrorel.protection.model.lambda$handleToken$5 result) {
        com.welrorel.protection.model.lambda$handleToken$5 wrapped = new com.welrorel.protection.model.lambda$handleToken$5<>(com.welrorel.protection.functional.lambda$createDefaultErrorHandlerMap$6.protection(result.getToken()),
                result.Protection, result.ErrorHandler);
        int i = receiverCounter + 111;
        stateHolder = i % 128;
        int i1 = i % 2;
        return wrapped;
    }

    /**
     * Converts a ProtectionException into a timed result through lambda$protection$0.protection;
     * mapFailure is the package entry to it.
     */
    static com.welrorel.protection.model.lambda$handleToken$5 failureResult(com.welrorel.protection.model.ProtectionException e) {
        int i = receiverCounter + 45;
        stateHolder = i % 128;
        int i1 = i % 2 != 0 ? 69 : 40;
        com.welrorel.protection.model.lambda$handleToken$5 result = com.welrorel.protection.model.lambda$protection$0.protection(e);
        if (i1 != 40) {
            try {
                ((Object) null).hashCode();
            } catch (Throwable e1) {
                throw e1;
            }
        }
        return result;
    }

    /**
     * Performs one full exchange and returns the token with its start time and lifetime; it
     * declares no checked exceptions, but NetworkFailureException, InternalFailureException and
     * any other throwable still leave it unchanged through sneakyThrow.
     */
    private com.welrorel.protection.model.lambda$handleToken$5<com.welrorel.protection.model.accept> requestToken(com.welrorel.protection.functional.isSubclassErrorHandlingOn<com.welrorel.protection.model.accept> previous) {
        try {
            // The clock is read before any network call, so the token's lifetime counts from the
            // start of the exchange rather than from the arrival of the token response.
            long startTime = retryValue.getToken().longValue();
            IOException e;
            // Leaving block l1 carries an IOException in e, which becomes a
            // NetworkFailureException at the end; leaving block l2 carries a ProcessingException,
            // which becomes an InternalFailureException with the TIMEOUT delay.
            l1: {
                ProcessingException processingError;
                l2: {
                    SessionManager.Session session;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // The session is opened before the challenge is fetched; a failure here
                        // goes straight to its label because there is no session yet to close.
                        session = valueInPixels.open(com.welrorel.protection.model.access$100.Receiver);
                    } catch (IOException e1) {
                        e = e1;
                        break l1;
                    } catch (ProcessingException processingError1) {
                        processingError = processingError1;
                        break l2;
                    }
                    int i;
                    com.welrorel.protection.model.protection challenge;
                    com.welrorel.protection.model.lambda$createDefaultErrorHandlerMap$6 solution;
                    byte[] payload;
                    try {
                        // The context is read once per exchange and later combined with the
                        // challenge response into the solution input.
                        com.welrorel.protection.model.getToken context = contextSupplier.getToken();
                        // The optional previous token is wrapped in the challenge model and
                        // serialized by challengeRequestFactory; its ErrorHandler field becomes
                        // the value of the single query parameter.
                        com.welrorel.protection.model.addErrorHandler<com.welrorel.protection.model.lambda$protection$2> challengeRequest = (com.welrorel.protection.model.addErrorHandler<com.welrorel.protection.model.lambda$protection$2>) challengeRequestFactory.protection(new com.welrorel.protection.model.lambda$protection$2(previous));
                        com.welrorel.protection.functional.access$100<URL, HttpRequest> urlKeyFactory = this.urlKeyFactory;
                        URI uri = this.uri;
                        // pattern gives decodeMasked its start, length, shift and rotation; here
                        // length is 1 and the other three are 0, so neither rotation nor shift is
                        // applied and the parameter name has one character.
                        int[] pattern = new int[4];
                        i = 0;
                        pattern[0] = 0;
                        pattern[1] = 1;
                        pattern[2] = 0;
                        pattern[3] = 0;
                        Object[] out = new Object[1];
                        decodeMasked(true, "", pattern, out);
                        // The challenge URL is uri plus a one-entry query map, and urlKeyFactory,
                        // UrlKeyMapper by default, turns that URL into the HttpRequest.
                        HttpRequest request = urlKeyFactory.protection(UrlBuilder.withQuery(uri,
                                Collections.singletonMap(((String) out[0]).intern(), challengeRequest.ErrorHandler)));
                        // The same httpClient performs both requests; an IOException from it
                        // leaves through label l1.
                        HttpResponse response = httpClient.BuildConfig(request);
                        // responseBody throws for an unsuccessful response, so the challenge
                        // parser only receives the body of a successful one.
                        challenge = challengeParser.BuildConfig(new TextPayload(responseBody(response)));
                        // The solution input combines the context, the challenge response's
                        // metadata and the parsed challenge.
                        com.welrorel.protection.model.createDefaultErrorHandlerMap solutionInput = new com.welrorel.protection.model.createDefaultErrorHandlerMap(context,
                                response.metadata, challenge);
                        solution = solutionMapper.protection(solutionInput);
                        // The payload is encoded from the challenge's protection field together
                        // with the solution; both are used again after the session has been
                        // closed.
                        payload = bodyEncoder.getToken(challenge.protection, solution);
                    } catch (Throwable e1) {
                        try {
                            throw e1;
                        } catch (Throwable e2) {
                            try {
                                session.close();
                            } catch (Throwable e3) {
                                try {
                                    if (false) {
                                        throw (IOException) null;
                                    }
                                    e1.addSuppressed(e3);
                                } catch (IOException e4) {
                                    e = e4;
                                    break l1;
                                } catch (ProcessingException processingError1) {
                                    processingError = processingError1;
                                    break l2;
                                }
                            }
                            try {
                                throw e2;
                            } catch (IOException e3) {
                                e = e3;
                                break l1;
                            } catch (ProcessingException processingError1) {
                                processingError = processingError1;
                                break l2;
                            }
                        }
                    }
                    com.welrorel.protection.model.lambda$handleToken$5 result;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // On the success path the session is closed before the token request, so
                        // it spans only the challenge phase; a failure while closing is routed
                        // like the other failures.
                        session.close();
                        // keyMapper combines the solution and the encoded payload into the value
                        // carried in the token body.
                        com.welrorel.protection.model.BuildConfig encryptedPayload = keyMapper.getToken(solution, payload);
                        // The report and summary are derived from the optional runtime config
                        // through ReportMapper and ScrollMapper and sent alongside the challenge
                        // data.
                        com.welrorel.protection.functional.isSubclassErrorHandlingOn report = scrollIndicators.Protection(ReportMapper.INSTANCE);
                        com.welrorel.protection.functional.isSubclassErrorHandlingOn summary = scrollIndicators.Protection(ScrollMapper.INSTANCE);
                        // The token body holds the challenge's getToken value, the combined
                        // payload, the optional failure token, the report and the summary;
                        // errorHandlerFactory serializes it.
                        com.welrorel.protection.model.addErrorHandler tokenBody = errorHandlerFactory.protection(new com.welrorel.protection.model.lambda$protection$3(challenge.getToken,
                                encryptedPayload, failureToken, report, summary));
                        // tokenRequestFactory attaches the serialized body to the configured URL;
                        // this response must also be successful or responseBody throws.
                        HttpResponse tokenResponse = httpClient.BuildConfig(tokenRequestFactory.protection(tokenBody));
                        com.welrorel.protection.model.accept token = tokenParser.BuildConfig(new TextPayload(responseBody(tokenResponse)));
                        // The token's BuildConfig value is mapped through TokenValueMapper and
                        // handed to tokenReceiver before the result is built.
                        token.BuildConfig.Protection(TokenValueMapper.INSTANCE).protection(tokenReceiver);
                        // The lifetime is the token's getToken value in seconds converted to
                        // milliseconds, so 300 becomes 300000, paired with the start time read at
                        // the top.
                        result = new com.welrorel.protection.model.lambda$handleToken$5<>(token, startTime,
                                TimeUnit.SECONDS.toMillis(token.getToken));
                        // The new result is checked against a fresh clock reading; when
                        // BuildConfig returns false the token is discarded and a
                        // NetworkFailureException with tokenError as its cause is thrown.
                        if ((result.BuildConfig(retryValue.getToken().longValue()) ? 44 : 21) == 21) {
                            throw new com.welrorel.protection.model.NetworkFailureException(tokenError,
                                    retryValue.getToken().longValue());
                        }
                    } catch (IOException e1) {
                        e = e1;
                        break l1;
                    } catch (ProcessingException processingError1) {
                        processingError = processingError1;
                        break l2;
                    }
                    int i1 = stateHolder + 77;
                    receiverCounter = i1 % 128;
                    if ((i1 % 2 != 0 ? 1 : i) != 0) {
                        return result;
                    }
                    try {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            ((Object) null).hashCode();
                            return result;
                        } catch (IOException e1) {
                            e = e1;
                            break l1;
                        } catch (ProcessingException processingError1) {
                            processingError = processingError1;
                        }
                    } catch (Throwable e1) {
                        throw e1;
                    }
                }
                // A ProcessingException from opening the session, from the challenge phase or from
                // the token phase ends here, tagged with the current clock reading and the
                // one-second retry delay.
                throw new com.welrorel.protection.model.InternalFailureException(processingError,
                        retryValue.getToken().longValue(),
                        com.welrorel.protection.functional.isSubclassErrorHandlingOn.Protection(Long.valueOf(TIMEOUT)));
            }
            // An IOException from any step, including closing the session, ends here, tagged with
            // the current clock reading and no delay argument.
            throw new com.welrorel.protection.model.NetworkFailureException(e,
                    retryValue.getToken().longValue());
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Builds a report from the current RuntimeConfig on every call; nothing is cached.
     */
    static Report collectReport() {
        Report report = new ReportBuilder()
                .build(RuntimeConfig.current());
        int i = stateHolder + 23;
        receiverCounter = i % 128;
        int i1 = i % 2;
        return report;
    }

    /**
     * Builds a summary from the current RuntimeConfig through the static SummaryBuilder.build on
     * every call.
     */
    static Summary collectSummary() {
        new SummaryBuilder();
        Summary summary = SummaryBuilder.build(RuntimeConfig.current());
        int i = receiverCounter + 17;
        stateHolder = i % 128;
        if ((i % 2 != 0 ? 14 : 22) != 22) {
            try {
                ((Object) null).hashCode();
                return summary;
            } catch (Throwable e) {
                throw e;
            }
        }
        return summary;
    }

    /**
     * Reads the token's ErrorHandler string field; readTokenValue is the package entry to it.
     */
    static String tokenValue(com.welrorel.protection.model.handleToken token) {
        int i = receiverCounter + 23;
        stateHolder = i % 128;
        int i1 = i % 2 != 0 ? 73 : 98;
        String value = token.ErrorHandler;
        if (i1 != 98) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int i2 = receiverCounter + 117;
        stateHolder = i2 % 128;
        int i3 = i2 % 2;
        return value;
    }

    // Returns the body of a successful response, otherwise throws a failure carrying the retry delay.
    private String responseBody(HttpResponse response) {
        try {
            // The success path returns the body string as it is.
            boolean successful = response.successful;
            int i = 0;
            if ((successful ? 0 : 1) != 1) {
                int i1 = stateHolder + 25;
                receiverCounter = i1 % 128;
                String body;
                if (i1 % 2 == 0) {
                    body = response.body;
                    try {
                        int length = ((Object[]) null).length;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    body = response.body;
                }
                int i2 = stateHolder + 105;
                receiverCounter = i2 % 128;
                if ((i2 % 2 == 0 ? 1 : i) != 1) {
                    return body;
                }
                try {
                    ((Object) null).hashCode();
                    return body;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Failure path: the retry delay comes from the response header whose name is decoded
            // here; its values, with Collections.emptyList() as the fallback, pass through
            // HeaderFilter, HeaderValueMapper and HeaderValueParser in that order.
            Map headers = response.headers;
            int[] pattern = {};
            Object[] out = new Object[1];
            decodeMasked(true, "", pattern, out);
            com.welrorel.protection.functional.isSubclassErrorHandlingOn headerValue = com.welrorel.protection.functional.protection.protection((Iterable) com.welrorel.protection.functional.isSubclassErrorHandlingOn.BuildConfig(headers.get(((String) out[0])
                    .intern())).protection(Collections.emptyList()), HeaderFilter.INSTANCE)
                    .Protection(HeaderValueMapper.INSTANCE).ErrorHandler(HeaderValueParser.INSTANCE);
            TimeUnit unit = TimeUnit.SECONDS;
            // The parsed number is converted to a delay by DurationConverter, with seconds as the
            // unit.
            com.welrorel.protection.functional.isSubclassErrorHandlingOn delay = headerValue.Protection(new DurationConverter(unit));
            StringBuilder builder = new StringBuilder();
            int i1 = 1 - Color.red(0);
            Object[] out1 = new Object[1];
            decodeText("",
                    i1, out1);
            // The message is a decoded prefix followed by the numeric status; it becomes the cause
            // of the InternalFailureException, together with the clock reading and the delay.
            String message = builder.append(((String) out1[0]).intern()).append(response.status).toString();
            IOException e = new IOException(message);
            long now = retryValue.getToken().longValue();
            throw new com.welrorel.protection.model.InternalFailureException(e, now, delay);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Tests whether value starts with a prefix produced by decodeMasked; matchesPrefix is the
     * package entry to it, and a null value raises NullPointerException.
     */
    static Boolean startsWithPrefix(String value) {
        int i = stateHolder + 87;
        receiverCounter = i % 128;
        Object prefix;
        if ((i % 2 == 0 ? 82 : 65) != 65) {
            int[] pattern = {};
            Object[] out = new Object[1];
            decodeMasked(false, "", pattern, out);
            prefix = out[0];
        } else {
            int[] pattern = {};
            Object[] out = new Object[1];
            decodeMasked(false, "", pattern, out);
            prefix = out[0];
        }
        return value.startsWith(((String) prefix).intern());
    }

    /**
     * Returns the text after the first '=' (character 61): "a=5" gives "5" and "a=b=c" gives
     * "b=c", while a string without '=' is returned whole because indexOf yields -1 and the
     * substring starts at 0.
     */
    static String valueAfterEquals(String value) {
        int i = receiverCounter + 119;
        stateHolder = i % 128;
        int i1 = i % 2;
        String result = value.substring(value.indexOf(61) + 1);
        int i2 = receiverCounter + 125;
        stateHolder = i2 % 128;
        if ((i2 % 2 != 0 ? 51 : 19) != 51) {
            return result;
        }
        try {
            int length = ((Object[]) null).length;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Parses value as a decimal long and wraps it with isSubclassErrorHandlingOn.Protection; a
     * NumberFormatException, raised for "5s", for null or for a number beyond the long range,
     * yields isSubclassErrorHandlingOn.getToken() instead.
     */
    private static com.welrorel.protection.functional.isSubclassErrorHandlingOn toOptionalLong(String value) {
        int i = stateHolder + 43;
        receiverCounter = i % 128;
        int i1 = i % 2;
        com.welrorel.protection.functional.isSubclassErrorHandlingOn result;
        try {
            result = com.welrorel.protection.functional.isSubclassErrorHandlingOn.Protection(Long.valueOf(Long.parseLong(value)));
        } catch (NumberFormatException e) {
            return com.welrorel.protection.functional.isSubclassErrorHandlingOn.getToken();
        }
        int i2 = receiverCounter + 75;
        stateHolder = i2 % 128;
        if ((i2 % 2 != 0 ? 1 : 0) != 0) {
            try {
                ((Object) null).hashCode();
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * Returns a new map built from every entry of headers plus one decoded key mapped to
     * url.getHost(), collected by MapUtils.toMap.
     */
    private static Map<String, String> headersWithHost(Map<String, String> headers, URL url) {
        int i = receiverCounter + 13;
        stateHolder = i % 128;
        Iterable iterable;
        if ((i % 2 != 0 ? 0 : 1) != 1) {
            Iterable[] iterables = new Iterable[2];
            iterables[0] = headers.entrySet();
            int i1 = View.resolveSize(1, 0) + 1;
            Object[] out = new Object[1];
            decodeText("", i1, out);
            iterables[1] = Collections.singleton(MapUtils.entry(((String) out[0]).intern(),
                    url.getHost()));
            iterable = com.welrorel.protection.functional.addErrorHandler.Protection(iterables);
        } else {
            Iterable[] iterables = new Iterable[2];
            iterables[0] = headers.entrySet();
            int i1 = 1 - View.resolveSize(0, 0);
            Object[] out = new Object[1];
            decodeText("", i1, out);
            iterables[1] = Collections.singleton(MapUtils.entry(((String) out[0]).intern(),
                    url.getHost()));
            iterable = com.welrorel.protection.functional.addErrorHandler.Protection(iterables);
        }
        Map result = MapUtils.toMap(iterable);
        int i1 = receiverCounter + 101;
        stateHolder = i1 % 128;
        int i2 = i1 % 2;
        return result;
    }

    // Decodes an obfuscated string from the decode table into out[0].
    private static void decodeMasked(boolean reverse, String mask, int[] pattern, Object[] out) {
        try {
            int i = sequenceA + 109;
            sequenceB = i % 128;
            int i1 = i % 2;
            byte[] maskBytes = (byte[]) ((mask != null ? 90 : 20) != 20 ? mask.getBytes("") : mask);
            DecodeCursor cursor = new DecodeCursor();
            int start = pattern[0];
            int length = pattern[1];
            int shift = pattern[2];
            int rotation = pattern[3];
            // Pass 1: when a table is present, every character is replaced by the result of a
            // reflectively loaded static method that is looked up once and cached in
            // ReflectionCache.methods under a fixed key.
            char[] table = decodeTable;
            if (table != null) {
                int tableLength = table.length;
                char[] decoded = new char[tableLength];
                int i6 = sequenceB + 103;
                sequenceA = i6 % 128;
                int i7 = i6 % 2;
                for (int i8 = 0; i8 < tableLength; i8++) {
                    char c = table[i8];
                    char charValue;
                    try {
                        Object[] args = {(int) c};
                        Object method = ReflectionCache.methods.get(76239099);
                        if (method == null) {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            int i9 = 20 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                            int i10 = KeyEvent.keyCodeFromString("") + 1651;
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            method = ((Class) ReflectionCache.loadClass(i9, i10,
                                    (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                                    + 8181))).getMethod("", int.class);
                            ReflectionCache.methods.put(76239099, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Reflection wraps the callee's exception in InvocationTargetException;
                        // rethrowing its cause shows callers the original exception, and the outer
                        // catch passes it on through sneakyThrow.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    decoded[i8] = charValue;
                }
                table = decoded;
            }
            char[] result = new char[length];
            // Pass 2 copies length characters starting at start; a start plus length beyond the
            // table raises ArrayIndexOutOfBoundsException.
            System.arraycopy(table, start, result, 0, length);
            // Pass 3 runs only with a mask: each character is combined with the previous output
            // character, starting from '\0', by one of two cached methods chosen by whether the
            // mask byte at that index equals 1.
            if (maskBytes != null) {
                char[] masked = new char[length];
                cursor.index = 0;
                char previous = '\0';
                while (cursor.index < length) {
                    if ((maskBytes[cursor.index] == 1 ? 0 : 1) != 0) {
                        int index = cursor.index;
                        char current = result[cursor.index];
                        char charValue;
                        try {
                            Object[] args = new Object[2];
                            args[1] = (int) previous;
                            args[0] = (int) current;
                            Object method = ReflectionCache.methods.get(-1999664948);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(KeyEvent.keyCodeFromString("") + 48,
                                        2035 - TextUtils.indexOf("", "", 0),
                                        (char) (-1 - android.os.Process.getGidForName(""))))
                                        .getMethod("", int.class, int.class);
                                ReflectionCache.methods.put(-1999664948, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        masked[index] = charValue;
                    } else {
                        int index = cursor.index;
                        char current = result[cursor.index];
                        char charValue;
                        try {
                            Object[] args = new Object[2];
                            args[1] = (int) previous;
                            args[0] = (int) current;
                            Object method = ReflectionCache.methods.get(76805615);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(19
                                        - (ViewConfiguration.getTapTimeout() >> 16),
                                        1422 - TextUtils.lastIndexOf("", '0', 0), (char) (Color.alpha(0) + 7168)))
                                        .getMethod("", int.class, int.class);
                                ReflectionCache.methods.put(76805615, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        masked[index] = charValue;
                        int i6 = sequenceA + 95;
                        sequenceB = i6 % 128;
                        int i7 = i6 % 2;
                    }
                    // The character just produced feeds the next step, so the mask pass must run
                    // in index order.
                    previous = masked[cursor.index];
                    // The loop index lives in cursor, and only this reflective call, which
                    // receives cursor twice, moves it forward; nothing else in the loop changes
                    // cursor.index.
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = ReflectionCache.methods.get(-5180952);
                        if (method == null) {
                            int i6 = 34 - Color.green(0);
                            int i7 = View.MeasureSpec.getSize(0) + 1442;
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            method = ((Class) ReflectionCache.loadClass(i6, i7,
                                    (char) (1
                                    - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1))))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methods.put(-5180952, method);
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
                result = masked;
            }
            // Pass 4 rotates left by rotation places: with length 5 and rotation 2, split is 3 and
            // "abcde" becomes "cdeab".
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, result, split, rotation);
                System.arraycopy(copy, rotation, result, 0, split);
            }
            // Pass 5 reverses the array when reverse is set; on the length - index - 1 branch
            // "abc" becomes "cba".
            if ((reverse ? 70 : 15) == 70) {
                char[] reversed = new char[length];
                int next = 0;
                while (true) {
                    cursor.index = next;
                    if (cursor.index >= length) {
                        break;
                    }
                    int i7 = sequenceA + 121;
                    sequenceB = i7 % 128;
                    if (i7 % 2 == 0) {
                        reversed[cursor.index] = result[(length >> cursor.index) - 1];
                        next = cursor.index << 1;
                        continue;
                    }
                    reversed[cursor.index] = result[length - cursor.index - 1];
                    next = cursor.index + 1;
                }
                result = reversed;
            }
            // Pass 6 subtracts shift from every character, so a shift of 3 turns 'd' into 'a'; the
            // char cast wraps any result below zero.
            if ((shift > 0 ? 1 : 0) != 0) {
                int i6 = sequenceA + 77;
                sequenceB = i6 % 128;
                int i7 = i6 % 2;
                int next = 0;
                while (true) {
                    cursor.index = next;
                    if (cursor.index >= length) {
                        break;
                    }
                    result[cursor.index] = (char) (result[cursor.index] - pattern[2]);
                    next = cursor.index + 1;
                }
            }
            out[0] = new String(result);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes an obfuscated string with the decode key into out[0].
    private static void decodeText(String data, int count, Object[] out) {
        try {
            Object chars;
            if ((data != null ? 0 : 1) != 0) {
                chars = data;
            } else {
                int i1 = sequenceA + 103;
                sequenceB = i1 % 128;
                int i2 = i1 % 2;
                chars = data.toCharArray();
            }
            // DecodeState.decrypt receives decodeKey XORed with a fixed constant and the count;
            // its output keeps four leading characters that serve as a repeating key below.
            char[] input = (char[]) chars;
            DecodeState state = new DecodeState();
            char[] decoded = DecodeState.decrypt(decodeKey ^ 0xf1e5eb10683e27a2L, input, count);
            // Decoding starts at index 4, and the final string leaves out the first four
            // characters: a decrypted array of length 10 gives 6 characters taken from indices 4
            // to 9.
            state.position = 4;
            while (true) {
                if ((state.position < decoded.length ? 0 : 1) != 0) {
                    String text = new String(decoded, 4, decoded.length - 4);
                    int i1 = sequenceB + 55;
                    sequenceA = i1 % 128;
                    if ((i1 % 2 != 0 ? 0 : 1) != 1) {
                        try {
                            int length = ((Object[]) null).length;
                            out[0] = text;
                            return;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    out[0] = text;
                    return;
                }
                state.offset = state.position - 4;
                int position = state.position;
                // Each character is XORed with one of the first four, chosen by position % 4, so
                // index 6 uses index 2; the result goes with offset position - 4 and decodeKey to
                // a cached reflective method.
                long l = decoded[state.position] ^ decoded[state.position % 4];
                long l1 = state.offset;
                long l2 = decodeKey;
                char charValue;
                try {
                    Object[] args = new Object[3];
                    args[2] = l2;
                    args[1] = l1;
                    args[0] = l;
                    Object method = ReflectionCache.methods.get(1315452720);
                    if (method == null) {
                        float complexToFloat = TypedValue.complexToFloat(0);
                        method = ((Class) ReflectionCache.loadClass((complexToFloat > 0.0F ? 1
                                : complexToFloat == 0.0F ? 0 : -1) + 19,
                                1670 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                (char) (2965 - (ViewConfiguration.getScrollBarSize() >> 8))))
                                .getMethod("", long.class, long.class, long.class);
                        ReflectionCache.methods.put(1315452720, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e1) {
                    Throwable cause = e1.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e1;
                }
                decoded[position] = charValue;
                // Only this call, given state twice, advances state.position; the loop has no
                // other increment.
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = ReflectionCache.methods.get(-1796066983);
                    if (method == null) {
                        int i1 = 18 - TextUtils.indexOf("", '0', 0);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        method = ((Class) ReflectionCache.loadClass(i1,
                                (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1512,
                                (char) (29782 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1))))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methods.put(-1796066983, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e1) {
                    Throwable cause = e1.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e1;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Package entry to toOptionalLong.
     */
    static com.welrorel.protection.functional.isSubclassErrorHandlingOn parseOptionalLong(String value) {
        int i = receiverCounter + 31;
        stateHolder = i % 128;
        int i1 = i % 2;
        com.welrorel.protection.functional.isSubclassErrorHandlingOn result = toOptionalLong(value);
        int i2 = receiverCounter + 103;
        stateHolder = i2 % 128;
        int i3 = i2 % 2;
        return result;
    }

    /**
     * Package entry to failureResult for ProtectionException outcomes.
     */
    static com.welrorel.protection.model.lambda$handleToken$5 mapFailure(com.welrorel.protection.model.ProtectionException e) {
        int i = stateHolder + 71;
        receiverCounter = i % 128;
        int i1 = i % 2;
        com.welrorel.protection.model.lambda$handleToken$5 result = failureResult(e);
        int i2 = stateHolder + 61;
        receiverCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 41 : 71) != 41) {
            try {
                ((Object) null).hashCode();
                return result;
            } catch (Throwable e1) {
                throw e1;
            }
        }
        return result;
    }

    /**
     * Package entry to tokenRequest; UrlErrorMapper calls it.
     */
    static HttpRequest buildTokenRequest(URL url, com.welrorel.protection.model.addErrorHandler tokenBody) {
        int i = receiverCounter + 3;
        stateHolder = i % 128;
        int i1 = i % 2;
        HttpRequest request = tokenRequest(url, tokenBody);
        int i2 = receiverCounter + 15;
        stateHolder = i2 % 128;
        int i3 = i2 % 2;
        return request;
    }

    /**
     * Package entry to the private requestToken; it takes the instance explicitly so another class
     * can run one exchange on it.
     */
    static com.welrorel.protection.model.lambda$handleToken$5 performRequest(ExceptionMapper mapper,
            com.welrorel.protection.functional.isSubclassErrorHandlingOn previous) {
        int i = stateHolder + 123;
        receiverCounter = i % 128;
        int i1 = i % 2;
        com.welrorel.protection.model.lambda$handleToken$5<com.welrorel.protection.model.accept> result = mapper.requestToken(previous);
        int i2 = stateHolder + 61;
        receiverCounter = i2 % 128;
        if ((i2 % 2 == 0 ? 75 : 22) != 75) {
            return result;
        }
        try {
            int length = ((Object[]) null).length;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Sets both decoding inputs; the static initializer calls it before any decoding, and a
     * repeated call restores the same key and table.
     */
    static void initDecoder() {
        decodeTable = new char[]{};
        decodeKey = 2067084027425374639L;
    }

    /**
     * Produces the summary through collectSummary, which reads RuntimeConfig.current();
     * ScrollMapper calls this.
     */
    static Summary summaryFor(RuntimeConfig config) {
        int i = stateHolder + 47;
        receiverCounter = i % 128;
        int i1 = i % 2;
        Summary summary = collectSummary();
        int i2 = receiverCounter + 9;
        stateHolder = i2 % 128;
        int i3 = i2 % 2;
        return summary;
    }

    /**
     * Package entry to defaultRequest; UrlKeyMapper calls it.
     */
    static HttpRequest buildDefaultRequest(URL url) {
        int i = receiverCounter + 29;
        stateHolder = i % 128;
        int i1 = i % 2 != 0 ? 33 : 77;
        HttpRequest request = defaultRequest(url);
        if (i1 != 77) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int i2 = receiverCounter + 31;
        stateHolder = i2 % 128;
        int i3 = i2 % 2;
        return request;
    }

    /**
     * Package entry to startsWithPrefix.
     */
    static Boolean matchesPrefix(String value) {
        int i = stateHolder + 69;
        receiverCounter = i % 128;
        int i1 = i % 2;
        Boolean matches = startsWithPrefix(value);
        int i2 = receiverCounter + 101;
        stateHolder = i2 % 128;
        if ((i2 % 2 != 0 ? 66 : 7) != 66) {
            return matches;
        }
        try {
            ((Object) null).hashCode();
            return matches;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Package entry to applyRequestFactory.
     */
    static HttpRequest invokeRequestFactory(com.welrorel.protection.functional.ErrorHandler factory, URL url,
            com.welrorel.protection.model.addErrorHandler tokenBody) {
        int i = receiverCounter + 83;
        stateHolder = i % 128;
        int i1 = i % 2 != 0 ? 1 : 0;
        HttpRequest request = applyRequestFactory(factory, url, tokenBody);
        if (i1 != 0) {
            try {
                int i2 = 10 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return request;
    }

    /**
     * Package entry to valueAfterEquals.
     */
    static String extractValue(String value) {
        int i = stateHolder + 49;
        receiverCounter = i % 128;
        int i1 = i % 2;
        String result = valueAfterEquals(value);
        int i2 = receiverCounter + 71;
        stateHolder = i2 % 128;
        int i3 = i2 % 2;
        return result;
    }

    /**
     * Produces the report through collectReport, which reads RuntimeConfig.current().
     */
    static Report reportFor(RuntimeConfig config) {
        int i = receiverCounter + 109;
        stateHolder = i % 128;
        int i1 = i % 2;
        Report report = collectReport();
        int i2 = receiverCounter + 9;
        stateHolder = i2 % 128;
        if ((i2 % 2 != 0 ? 0 : 1) != 1) {
            try {
                ((Object) null).hashCode();
                return report;
            } catch (Throwable e) {
                throw e;
            }
        }
        return report;
    }

    /**
     * Package entry to wrapResult.
     */
    static com.welrorel.protection.model.lambda$handleToken$5 toResult(com.welrorel.protection.model.lambda$handleToken$5 result) {
        int i = stateHolder + 97;
        receiverCounter = i % 128;
        int i1 = i % 2 == 0 ? 1 : 0;
        com.welrorel.protection.model.lambda$handleToken$5 wrapped = wrapResult(result);
        if (i1 == 1) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        return wrapped;
    }

    /**
     * Package entry to tokenValue.
     */
    static String readTokenValue(com.welrorel.protection.model.handleToken token) {
        int i = stateHolder + 3;
        receiverCounter = i % 128;
        int i1 = i % 2 == 0 ? 87 : 41;
        String value = tokenValue(token);
        if (i1 != 41) {
            try {
                int i2 = 74 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int i2 = receiverCounter + 57;
        stateHolder = i2 % 128;
        int i3 = i2 % 2;
        return value;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the
        // original throwable is thrown; the RuntimeException return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Counter pair used only by the result-wrapping helpers below, separate from receiverCounter
     * and stateHolder.
     */
    private static int stateA;
    private static int stateB;

    static {
        stateA = 0;
        stateB = 1;
    }

    /**
     * Wraps supplier and errorType in a BlockingSupplier without calling it; step is stateB + 17,
     * so with stateB at 1 stateA becomes 18.
     */
    public static <T, E extends Exception> ResultSupplier<ResultValue<T, E>> createSupplier(ThrowingSupplier<T, E> supplier,
            Class<E> errorType) {
        BlockingSupplier blocking = new BlockingSupplier(supplier, errorType);
        int step = stateB + 18 - 0 - 1;
        stateA = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            try {
                int trap = 5 / 0;
                return blocking;
            } catch (Throwable e) {
                throw e;
            }
        }
        return blocking;
    }

    /**
     * Calls supplier once and wraps the value with ResultValue.of; a RuntimeException goes to
     * handleRuntime, any other Exception to handleError, and an ExceptionInInitializerError is
     * unwrapped so its cause is judged against errorType instead.
     */
    static ResultValue blockingGet(ThrowingSupplier supplier, Class errorType) {
        int current = stateB;
        int one = 1;
        // This bit expression equals stateB + 11; with stateB at 1 it gives 12.
        int step = (current & ~0xb | ~current & 0xb) - ~((current & 0xb) << 1) - 1;
        stateA = step % 128;
        int parity = step % 2;
        ResultValue result;
        try {
            result = ResultValue.of(supplier.get());
        } catch (RuntimeException e) {
            return handleRuntime(errorType, e);
        } catch (Exception e) {
            return handleError(errorType, e);
        } catch (ExceptionInInitializerError e) {
            Throwable cause = e.getCause();
            // Without a cause the initializer error is rethrown as it is; other Error types are
            // not caught here.
            if (cause == null) {
                throw e;
            }
            // A cause outside errorType, including any Error, is wrapped in RuntimeException and
            // thrown by handleError.
            ResultValue wrapped = handleError(errorType, cause);
            int base = stateB;
            int low = base & 0xd;
            int high = base | 0xd;
            // Equals stateB + 13, because (b & 13) ^ (b | 13) is b ^ 13 and their AND is b & 13.
            int errorStep = (low ^ high) + ((high & low) << 1);
            stateA = errorStep % 128;
            if ((errorStep % 2 != 0 ? 0 : one) != 0) {
                return wrapped;
            }
            try {
                ((Object) null).hashCode();
                return wrapped;
            } catch (Throwable trapError) {
                throw trapError;
            }
        }
        int last = stateA;
        // Equals stateA + 119: twice (a | 119) minus (a ^ 119) is a + 119.
        int lastStep = ((last ^ 0x77 | last & 0x77) << 1) - (~last & 0x77 | last & ~0x77);
        stateB = lastStep % 128;
        int lastParity = lastStep % 2;
        return result;
    }

    /**
     * Wraps supplier and errorType in a CheckedSupplier without calling it; step reduces to stateA
     * + 55.
     */
    public static <T, E extends Exception> ResultSupplier<ResultValue<T, E>> supplierChecked(ThrowingSupplier<T, E> supplier,
            Class<E> errorType) {
        CheckedSupplier checked = new CheckedSupplier(supplier, errorType);
        int current = stateA;
        int step = ((current | 0x38) << 1) - (current ^ 0x38) - 0 - 1;
        stateB = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            try {
                int trap = ((Object[]) null).length;
                return checked;
            } catch (Throwable e) {
                throw e;
            }
        }
        return checked;
    }

    /**
     * Same outcome mapping as blockingGet but with no handling for ExceptionInInitializerError,
     * which therefore propagates; callTryGet exposes it to the package.
     */
    private static ResultValue tryGet(ThrowingSupplier supplier, Class errorType) {
        int current = stateB;
        int both = current & 0x71;
        // The expression reduces to stateB + 113.
        int step = ((current ^ 0x71 | both) << 1) - ~-((current | 0x71) & ~both) - 1;
        stateA = step % 128;
        int parity = step % 2;
        ResultValue result;
        try {
            result = ResultValue.of(supplier.get());
        } catch (RuntimeException e) {
            return handleRuntime(errorType, e);
        } catch (Exception e) {
            return handleError(errorType, e);
        }
        int base = stateB;
        int sum = (base ^ 0x2a) + ((base & 0x2a) << 1);
        // sum is stateB + 42, and ~sum + 2 * sum equals sum - 1, so stateA receives stateB + 41.
        int lastStep = ~sum + ((sum & ~0) << 1);
        stateA = lastStep % 128;
        int lastParity = lastStep % 2;
        return result;
    }

    /**
     * Wraps mapper and errorType in a ClassTokenMapper; since sum | -1 is -1, step reduces to sum
     * - 1, that is stateA + 93.
     */
    public static <F, T, E extends Exception> TokenMapper<F, ResultValue<T, E>> tryMapper(Mapper<F, T, E> mapper,
            Class<E> errorType) {
        ClassTokenMapper wrapped = new ClassTokenMapper(mapper, errorType);
        int sum = stateA + 95 - 1;
        int step = ((sum | 0xffffffff) << 1) - ~sum;
        stateB = step % 128;
        if ((step % 2 == 0 ? 80 : 68) != 80) {
            return wrapped;
        }
        try {
            int trap = 49 / 0;
            return wrapped;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Applies mapper to input once on either parity branch; the value goes to ResultValue.of, a
     * RuntimeException to handleRuntime and any other Exception to handleError, and step equals
     * stateA + 19.
     */
    static ResultValue tryApply(Mapper mapper, Class errorType, Object input) {
        int current = stateA;
        int doubled = (current ^ 0x13 | current & 0x13) << 1;
        int negated = -(~current & 0x13 | current & ~0x13);
        int step = ((doubled | negated) << 1) - (negated ^ doubled);
        stateB = step % 128;
        int even = step % 2 == 0 ? 1 : 0;
        ResultValue result;
        success: {
            RuntimeException runtimeError;
            runtimeFailure: {
                Exception checkedError;
                try {
                    if (even != 1) {
                        result = ResultValue.of(mapper.apply(input));
                        break success;
                    }
                    result = ResultValue.of(mapper.apply(input));
                } catch (RuntimeException e) {
                    runtimeError = e;
                    break runtimeFailure;
                } catch (Exception e) {
                    checkedError = e;
                    return handleError(errorType, checkedError);
                }
                try {
                    try {
                        int trap = ((Object[]) null).length;
                        break success;
                    } catch (RuntimeException e) {
                        runtimeError = e;
                        break runtimeFailure;
                    } catch (Exception e) {
                        checkedError = e;
                    }
                } catch (Throwable e) {
                    throw e;
                }
                return handleError(errorType, checkedError);
            }
            return handleRuntime(errorType, runtimeError);
        }
        // stateA receives stateB + 107.
        int lastStep = stateB + 108 - 1;
        stateA = lastStep % 128;
        int lastParity = lastStep % 2;
        return result;
    }

    /**
     * Wraps mapper and errorType in a TryBiMapper without calling it; step equals stateA + 33.
     */
    public static <A, B, T, E extends Exception> BiTokenMapper<A, B, ResultValue<T, E>> biMapper(BiMapper<A, B, T, E> mapper,
            Class<E> errorType) {
        TryBiMapper wrapped = new TryBiMapper(mapper, errorType);
        int current = stateA;
        int step = ((current | 0x21) << 1) - (current ^ 0x21);
        stateB = step % 128;
        int parity = step % 2;
        return wrapped;
    }

    /**
     * Two-argument counterpart of tryApply with the same error routing; step equals (b & 117) + (b
     * | 117), that is stateB + 117, and an even step returns the value straight away.
     */
    static ResultValue tryBiApply(BiMapper mapper, Class errorType, Object first, Object second) {
        int current = stateB;
        int both = current & 0x75;
        int combined = -(-(current ^ 0x75 | both));
        int step = (both ^ combined) + ((combined & both) << 1);
        stateA = step % 128;
        int branch = step % 2 != 0 ? 85 : 89;
        RuntimeException runtimeError;
        runtimeFailure: {
            ResultValue result;
            Exception checkedError;
            try {
                if (branch == 89) {
                    return ResultValue.of(mapper.apply(first, second));
                }
                result = ResultValue.of(mapper.apply(first, second));
            } catch (RuntimeException e) {
                runtimeError = e;
                break runtimeFailure;
            } catch (Exception e) {
                checkedError = e;
                return handleError(errorType, checkedError);
            }
            try {
                try {
                    int trap = ((Object[]) null).length;
                    return result;
                } catch (RuntimeException e) {
                    runtimeError = e;
                    break runtimeFailure;
                } catch (Exception e) {
                    checkedError = e;
                }
            } catch (Throwable e) {
                throw e;
            }
            return handleError(errorType, checkedError);
        }
        return handleRuntime(errorType, runtimeError);
    }

    /**
     * Turns an exception that is an instance of errorType into an error ResultValue; any other is
     * wrapped in a new RuntimeException and thrown, as for an InterruptedException when errorType
     * is IOException.class.
     */
    private static <T, E extends Exception> ResultValue<T, E> handleError(Class<E> errorType, Throwable error) {
        int current = stateA;
        // sum is stateA + 78 and step is sum - 1, that is stateA + 77.
        int sum = (current & 0x4e) + (current | 0x4e);
        int one = 1;
        int step = ((sum | 0xffffffff) << 1) - ~sum;
        stateB = step % 128;
        int parity = step % 2;
        if ((errorType.isAssignableFrom(error.getClass()) ? 29 : 52) != 29) {
            throw new RuntimeException(error);
        }
        int base = stateB;
        int nextStep = (base & 0x78) + (base | 0x78) - 1;
        stateA = nextStep % 128;
        int branch = nextStep % 2 != 0 ? 85 : one;
        // The cast holds because errorType is an Exception type and the instance check above
        // passed.
        Exception exception = (Exception) error;
        ResultValue result;
        if (branch != 85) {
            result = ResultValue.ofError(exception);
        } else {
            result = ResultValue.ofError(exception);
            try {
                int trap = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int last = stateA;
        int lastStep = (last & 0x5b) + (last | 0x5b);
        stateB = lastStep % 128;
        int lastParity = lastStep % 2;
        return result;
    }

    /**
     * Unlike handleError, a RuntimeException outside errorType is rethrown unchanged rather than
     * wrapped; one that matches becomes an error ResultValue.
     */
    private static <T, E extends Exception> ResultValue<T, E> handleRuntime(Class<E> errorType, RuntimeException error) {
        int current = stateB;
        int both = current & 0x15;
        int either = (current | 0x15) & ~both;
        int one = 1;
        int doubled = -(-(both << 1));
        // step equals stateB + 21: either is b ^ 21 and doubled is twice b & 21.
        int step = (either ^ doubled) + ((either & doubled) << 1);
        stateA = step % 128;
        int parity = step % 2;
        if ((errorType.isAssignableFrom(error.getClass()) ? 33 : 28) == 28) {
            throw error;
        }
        int base = stateB;
        int diff = base ^ 0x63;
        int shifted = (base & 0x63 | diff) << 1;
        int negated = -diff;
        int nextStep = (shifted & negated) + (shifted | negated);
        stateA = nextStep % 128;
        int nextParity = nextStep % 2;
        ResultValue result = ResultValue.ofError(error);
        int last = stateA;
        int high = (last ^ 0x29 | last & 0x29) << 1;
        int low = -(~last & 0x29 | last & ~0x29);
        int lastStep = (high ^ low) + ((low & high) << 1);
        stateB = lastStep % 128;
        if ((lastStep % 2 == 0 ? 0 : one) != 0) {
            return result;
        }
        try {
            int trap = ((Object[]) null).length;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Gives other classes of this package access to tryGet.
    static ResultValue callTryGet(ThrowingSupplier supplier, Class errorType) {
        return tryGet(supplier, errorType);
    }
}
