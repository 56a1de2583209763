/*
 * Holds a fixed bundle of settings in public final fields: eight booleans, one int, nine
 * isSubclassErrorHandlingOn-wrapped values, an access$000 array and a Locale. The constructor is
 * the only place these fields are set and there are no setters, so an instance never changes after
 * construction, apart from the contents of the shared array. equals and hashCode compare by value
 * over the same fields, so two separately built instances with matching contents are
 * interchangeable, for example as map keys.
 */
package com.welrorel.protection.model;

import app.tango.common.ProtectionSetting;
import com.welrorel.protection.functional.isSubclassErrorHandlingOn;

import java.util.Arrays;
import java.util.Locale;

public final class ErrorHandler {
    /**
     * The int field is declared first but is passed as the eleventh constructor argument, and
     * hashCode mixes it in after handleToken.
     */
    public final int setSubclassErrorHandlingOn;
    public final boolean protection;
    /**
     * This boolean field shares the class's name; inside the class, this.ErrorHandler always
     * refers to the field.
     */
    public final boolean ErrorHandler;
    public final boolean getToken;
    public final boolean BuildConfig;
    /**
     * Differs from the protection field only by case; the constructor fills it from the parameter
     * protectionFlag.
     */
    public final boolean Protection;
    public final boolean blockingGetToken;
    public final boolean addErrorHandler;
    public final boolean internalFailureToken;
    public final isSubclassErrorHandlingOn<Iterable<Receiver>> createDefaultErrorHandlerMap;
    public final isSubclassErrorHandlingOn<String> handleToken;
    public final isSubclassErrorHandlingOn<String> isSubclassErrorHandlingOn;
    public final isSubclassErrorHandlingOn<Integer> removeErrorHandler;
    public final isSubclassErrorHandlingOn<String> lambda$handleToken$5;
    public final isSubclassErrorHandlingOn<Long> lambda$protection$0;
    public final isSubclassErrorHandlingOn<Long> lambda$protection$3;
    public final isSubclassErrorHandlingOn<String> lambda$protection$4;
    public final isSubclassErrorHandlingOn<ProtectionSetting> lambda$protection$1;
    /**
     * The constructor stores the array exactly as passed, so later changes to its elements by the
     * caller change what equals and hashCode report.
     */
    public final access$000[] lambda$createDefaultErrorHandlerMap$6;
    public final Locale lambda$protection$2;

    /**
     * Assigns each argument straight to a field with no checks. Several parameter names differ
     * from their fields: subclassErrorHandling fills isSubclassErrorHandlingOn, items fills the
     * array, token fills lambda$handleToken$5, firstNumber and secondNumber fill
     * lambda$protection$0 and lambda$protection$3, label fills lambda$protection$4, locale fills
     * lambda$protection$2 and feedback fills lambda$protection$1. Because three String wrappers
     * and two Long wrappers share types, swapping them still compiles.
     */
    public ErrorHandler(boolean protection, boolean errorHandler, boolean getToken, boolean buildConfig,
            boolean protectionFlag, boolean blockingGetToken, boolean addErrorHandler,
            boolean internalFailureToken, isSubclassErrorHandlingOn<Iterable<Receiver>> createDefaultErrorHandlerMap,
            isSubclassErrorHandlingOn<String> handleToken, int setSubclassErrorHandlingOn,
            isSubclassErrorHandlingOn<String> subclassErrorHandling,
            access$000[] items, isSubclassErrorHandlingOn<Integer> removeErrorHandler,
            isSubclassErrorHandlingOn<String> token,
            isSubclassErrorHandlingOn<Long> firstNumber,
            isSubclassErrorHandlingOn<Long> secondNumber,
            isSubclassErrorHandlingOn<String> label, Locale locale,
            isSubclassErrorHandlingOn<ProtectionSetting> feedback) {
        this.protection = protection;
        this.ErrorHandler = errorHandler;
        this.getToken = getToken;
        this.BuildConfig = buildConfig;
        this.Protection = protectionFlag;
        this.blockingGetToken = blockingGetToken;
        this.addErrorHandler = addErrorHandler;
        this.internalFailureToken = internalFailureToken;
        this.createDefaultErrorHandlerMap = createDefaultErrorHandlerMap;
        this.handleToken = handleToken;
        this.setSubclassErrorHandlingOn = setSubclassErrorHandlingOn;
        this.isSubclassErrorHandlingOn = subclassErrorHandling;
        this.lambda$createDefaultErrorHandlerMap$6 = items;
        this.removeErrorHandler = removeErrorHandler;
        this.lambda$handleToken$5 = token;
        this.lambda$protection$0 = firstNumber;
        this.lambda$protection$3 = secondNumber;
        this.lambda$protection$4 = label;
        this.lambda$protection$2 = locale;
        this.lambda$protection$1 = feedback;
    }

    // internalFailureToken takes no part in equals and hashCode.
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Since the class is final, this exact-class test accepts the same objects an instanceof
        // test would, and it runs before the cast so the cast cannot fail.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ErrorHandler errorHandler = (ErrorHandler) obj;
        // The cheap primitive comparisons run first. The reference fields that follow are
        // dereferenced without a null check, so each must be non-null for equals to return
        // normally.
        if (this.protection != errorHandler.protection) {
            return false;
        }
        if (this.ErrorHandler != errorHandler.ErrorHandler) {
            return false;
        }
        if (this.getToken != errorHandler.getToken) {
            return false;
        }
        if (this.BuildConfig != errorHandler.BuildConfig) {
            return false;
        }
        if (this.Protection != errorHandler.Protection) {
            return false;
        }
        if (this.blockingGetToken != errorHandler.blockingGetToken) {
            return false;
        }
        if (this.addErrorHandler != errorHandler.addErrorHandler) {
            return false;
        }
        if (this.setSubclassErrorHandlingOn != errorHandler.setSubclassErrorHandlingOn) {
            return false;
        }
        if (!this.createDefaultErrorHandlerMap.equals(errorHandler.createDefaultErrorHandlerMap)) {
            return false;
        }
        if (!this.handleToken.equals(errorHandler.handleToken)) {
            return false;
        }
        if (!this.isSubclassErrorHandlingOn.equals(errorHandler.isSubclassErrorHandlingOn)) {
            return false;
        }
        // Arrays.equals compares the lengths and then each element pair with equals, and treats
        // two null arrays as equal, so distinct arrays with equal contents match.
        if (!Arrays.equals(this.lambda$createDefaultErrorHandlerMap$6, errorHandler.lambda$createDefaultErrorHandlerMap$6)) {
            return false;
        }
        if (!this.removeErrorHandler.equals(errorHandler.removeErrorHandler)) {
            return false;
        }
        if (!this.lambda$handleToken$5.equals(errorHandler.lambda$handleToken$5)) {
            return false;
        }
        if (!this.lambda$protection$0.equals(errorHandler.lambda$protection$0)) {
            return false;
        }
        if (!this.lambda$protection$3.equals(errorHandler.lambda$protection$3)) {
            return false;
        }
        if (!this.lambda$protection$4.equals(errorHandler.lambda$protection$4)) {
            return false;
        }
        if (!this.lambda$protection$2.equals(errorHandler.lambda$protection$2)) {
            return false;
        }
        return this.lambda$protection$1.equals(errorHandler.lambda$protection$1);
    }

    @Override
    public final int hashCode() {
        // Each step multiplies the running total by 31 and adds the next field's hash, with
        // booleans counting as 1 or 0. For example, protection true, ErrorHandler false and
        // getToken true give 1, then 31, then 31*31+1 = 962. Int overflow wraps silently, which is
        // harmless for a hash.
        int result = this.protection ? 1 : 0;
        result = result * 31 + (this.ErrorHandler ? 1 : 0);
        result = result * 31 + (this.getToken ? 1 : 0);
        result = result * 31 + (this.BuildConfig ? 1 : 0);
        result = result * 31 + (this.Protection ? 1 : 0);
        result = result * 31 + (this.blockingGetToken ? 1 : 0);
        result = result * 31 + (this.addErrorHandler ? 1 : 0);
        result = result * 31 + this.createDefaultErrorHandlerMap.hashCode();
        result = result * 31 + this.handleToken.hashCode();
        // The field order here differs from equals, which is allowed, because each field that
        // equals compares is mixed in, so equal instances always get equal hashes.
        result = result * 31 + this.setSubclassErrorHandlingOn;
        result = result * 31 + this.isSubclassErrorHandlingOn.hashCode();
        // Arrays.hashCode hashes the contents to match Arrays.equals above, and gives 0 for a null
        // array.
        result = result * 31 + Arrays.hashCode(this.lambda$createDefaultErrorHandlerMap$6);
        result = result * 31 + this.removeErrorHandler.hashCode();
        result = result * 31 + this.lambda$handleToken$5.hashCode();
        result = result * 31 + this.lambda$protection$0.hashCode();
        result = result * 31 + this.lambda$protection$3.hashCode();
        result = result * 31 + this.lambda$protection$4.hashCode();
        result = result * 31 + this.lambda$protection$2.hashCode();
        result = result * 31 + this.lambda$protection$1.hashCode();
        return result;
    }
}
