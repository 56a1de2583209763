package app.tango.internal;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public final class PayloadFactory {
    // Counters that drive the opaque branch conditions below.
    private static int callCounterA = 0;
    private static int callCounterB = 1;
    static int seed = 1;
    static int nextState = 0;
    private static char[] encodedChars = {};

    public static Payload createChildren(com.welrorel.protection.model.lambda$protection$3 request) {
        PayloadBuilder protectionModel$Builder = PayloadBuilder.newBuilder();
        int[] iArr = {};
        Object[] objArr = new Object[1];
        decodeString(true, "", iArr, objArr);
        protectionModel$Builder = protectionModel$Builder.put(((String) objArr[0]).intern(), request.protection.ErrorHandler);
        int[] iArr2 = {};
        Object[] objArr2 = new Object[1];
        decodeString(false, "", iArr2, objArr2);
        protectionModel$Builder = protectionModel$Builder.put(((String) objArr2[0]).intern(),
                RequestFieldConverter.convert(request.ErrorHandler).ErrorHandler);
        request.getToken.protection(new TokenReceiver(protectionModel$Builder));
        request.Protection.protection(new SelectionReceiver(protectionModel$Builder));
        request.BuildConfig.protection(new DrawableReceiver(protectionModel$Builder));
        Payload payload = protectionModel$Builder.build();
        int i = seed + 115;
        nextState = i % 128;
        int i2 = i % 2;
        if (i2 == 0) {
            return payload;
        }
        try {
            int length = ((Object[]) null).length;
            return payload;
        } catch (Throwable th) {
            throw th;
        }
    }

    private static void applyToken(PayloadBuilder protectionModel$Builder, com.welrorel.protection.model.internalFailureToken internalfailuretoken) {
        Object obj;
        int i = seed + 121;
        nextState = i % 128;
        if (!(i % 2 != 0)) {
            int[] iArr = {};
            Object[] objArr = new Object[1];
            decodeString(false, "", iArr, objArr);
            obj = objArr[0];
        } else {
            int[] iArr2 = {};
            Object[] objArr2 = new Object[1];
            decodeString(false, "", iArr2, objArr2);
            obj = objArr2[0];
        }
        protectionModel$Builder.put(((String) obj).intern(), internalfailuretoken.ErrorHandler);
    }

    private static void applySelected(PayloadBuilder protectionModel$Builder, SelectionInfo selection) {
        int i = seed + 37;
        nextState = i % 128;
        int i2 = i % 2;
        int[] iArr = {};
        Object[] objArr = new Object[1];
        decodeString(false, "", iArr, objArr);
        protectionModel$Builder.put(((String) objArr[0]).intern(), SelectionInfoConverter.convert(selection).ErrorHandler);
        int i3 = nextState + 81;
        seed = i3 % 128;
        int i4 = i3 % 2;
        if (i4 != 0) {
            return;
        }
        try {
            int length = ((Object[]) null).length;
        } catch (Throwable th) {
            throw th;
        }
    }

    private static void applyDrawable(PayloadBuilder protectionModel$Builder, DrawableInfo drawableInfo) {
        int i = seed + 13;
        nextState = i % 128;
        int i2 = i % 2;
        int[] iArr = {};
        Object[] objArr = new Object[1];
        decodeString(false, "", iArr, objArr);
        protectionModel$Builder.put(((String) objArr[0]).intern(), DrawableInfoConverter.convert(drawableInfo).ErrorHandler);
        int i3 = seed + 11;
        nextState = i3 % 128;
        int i4 = i3 % 2;
        if (i4 == 0) {
            return;
        }
        try {
            int length = ((Object[]) null).length;
        } catch (Throwable th) {
            throw th;
        }
    }

    // Decodes an obfuscated string constant and stores it in objArr[0].
    private static void decodeString(boolean z, String str, int[] iArr, Object[] objArr) {
        try {
            Object obj = str;
            if (str != null) {
                int i = callCounterA + 107;
                callCounterB = i % 128;
                obj = str.getBytes("");
            }
            byte[] bArr = (byte[]) obj;
            DecodeCursor teamImage = new DecodeCursor();
            int i2 = iArr[0];
            int i3 = iArr[1];
            int i4 = iArr[2];
            int i5 = iArr[3];
            char[] cArr = encodedChars;
            if (cArr != null) {
                int i6;
                Object invoke;
                int length = cArr.length;
                char[] cArr2 = new char[length];
                for (i6 = 0; i6 < length; i6++) {
                    try {
                        Object[] objArr2 = new Object[1];
                        objArr2[0] = Integer.valueOf(cArr[i6]);
                        Method method = (Method) ReflectionCache.methodCache.get(76239099);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass((Color.alpha(0) + 19), ((byte) KeyEvent.getModifierMetaStateMask() + 1652), (char) (Drawable.resolveOpacity(0, 0) + 8182))).getMethod("", new Class[]{Integer.TYPE});
                            ReflectionCache.methodCache.put(76239099, method);
                        }
                        invoke = method.invoke(null, objArr2);
                        cArr2[i6] = ((Character) invoke).charValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                cArr = cArr2;
            }
            char[] cArr3 = new char[i3];
            System.arraycopy(cArr, i2, cArr3, 0, i3);
            char[] cArr4;
            if (bArr != null) {
                Object[] objArr3;
                cArr4 = new char[i3];
                teamImage.value = 0;
                char c = '\u0000';
                char charAt;
                Object invoke2;
                while (teamImage.value < i3) {
                    int i7 = callCounterB + 39;
                    callCounterA = i7 % 128;
                    if (i7 % 2 != 0 ? bArr[teamImage.value] == 0 : bArr[teamImage.value] == 1) {
                        charAt = cArr3[teamImage.value];
                        try {
                            objArr3 = new Object[2];
                            objArr3[1] = Integer.valueOf(c);
                            objArr3[0] = Integer.valueOf(charAt);
                            invoke2 = ReflectionCache.methodCache.get(76805615);
                            if (invoke2 == null) {
                                invoke2 = ((Class) ReflectionCache.loadClass((19 - (ViewConfiguration.getTouchSlop() >> 8)), (1423 - Color.red(0)), (char) (Drawable.resolveOpacity(0, 0) + 7168))).getMethod("", new Class[]{Integer.TYPE, Integer.TYPE});
                                ReflectionCache.methodCache.put(76805615, invoke2);
                            }
                            cArr4[teamImage.value] = ((Character) ((Method) invoke2).invoke(null, objArr3)).charValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    } else {
                        charAt = cArr3[teamImage.value];
                        try {
                            objArr3 = new Object[2];
                            objArr3[1] = Integer.valueOf(c);
                            objArr3[0] = Integer.valueOf(charAt);
                            invoke2 = ReflectionCache.methodCache.get(-1999664948);
                            if (invoke2 == null) {
                                invoke2 = ((Class) ReflectionCache.loadClass((47 - TextUtils.lastIndexOf("", '0')), ((ViewConfiguration.getLongPressTimeout() >> 16) + 2035), (char) (ViewConfiguration.getLongPressTimeout() >> 16))).getMethod("", new Class[]{Integer.TYPE, Integer.TYPE});
                                ReflectionCache.methodCache.put(-1999664948, invoke2);
                            }
                            cArr4[teamImage.value] = ((Character) ((Method) invoke2).invoke(null, objArr3)).charValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    c = cArr4[teamImage.value];
                    try {
                        objArr3 = new Object[2];
                        objArr3[1] = teamImage;
                        objArr3[0] = teamImage;
                        Object obj2 = ReflectionCache.methodCache.get(-5180952);
                        if (obj2 == null) {
                            obj2 = ((Class) ReflectionCache.loadClass(34 - View.combineMeasuredStates(0, 0), 1442 - (ViewConfiguration.getScrollBarSize() >> 8), (char) TextUtils.getOffsetBefore("", 0))).getMethod("", new Class[]{Object.class, Object.class});
                            ReflectionCache.methodCache.put(-5180952, obj2);
                        }
                        ((Method) obj2).invoke(null, objArr3);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                cArr3 = cArr4;
            }
            if (i5 > 0) {
                cArr4 = new char[i3];
                System.arraycopy(cArr3, 0, cArr4, 0, i3);
                int i8 = i3 - i5;
                System.arraycopy(cArr4, 0, cArr3, i8, i5);
                System.arraycopy(cArr4, i5, cArr3, 0, i8);
            }
            if (z) {
                char[] cArr5 = new char[i3];
                teamImage.value = 0;
                while (teamImage.value < i3) {
                    int i9 = callCounterB + 3;
                    callCounterA = i9 % 128;
                    int next;
                    if (i9 % 2 != 0) {
                        cArr5[teamImage.value] = cArr3[i3 >>> teamImage.value << 1];
                        next = teamImage.value - 1;
                    } else {
                        cArr5[teamImage.value] = cArr3[i3 - teamImage.value - 1];
                        next = teamImage.value + 1;
                    }
                    teamImage.value = next;
                }
                cArr3 = cArr5;
            }
            if (i4 > 0) {
                teamImage.value = 0;
                while (teamImage.value < i3) {
                    cArr3[teamImage.value] = (char) (cArr3[teamImage.value] - iArr[2]);
                    teamImage.value++;
                }
            }
            String result = new String(cArr3);
            int i10 = callCounterB + 63;
            callCounterA = i10 % 128;
            if (i10 % 2 == 0) {
                objArr[0] = result;
                return;
            }
            try {
                ((Object) null).hashCode();
                objArr[0] = result;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    static void putSelection(PayloadBuilder protectionModel$Builder, SelectionInfo selection) {
        int i = seed + 83;
        nextState = i % 128;
        int i2 = i % 2;
        applySelected(protectionModel$Builder, selection);
        if (i2 != 0) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    static void putToken(PayloadBuilder protectionModel$Builder, com.welrorel.protection.model.internalFailureToken internalfailuretoken) {
        int i = seed + 11;
        nextState = i % 128;
        int i2 = i % 2;
        applyToken(protectionModel$Builder, internalfailuretoken);
        if (i2 != 0) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
        int i3 = seed + 17;
        nextState = i3 % 128;
        int i4 = i3 % 2;
    }

    static void putDrawable(PayloadBuilder protectionModel$Builder, DrawableInfo drawableInfo) {
        int i = seed + 35;
        nextState = i % 128;
        int i2 = i % 2;
        applyDrawable(protectionModel$Builder, drawableInfo);
        if (i2 != 0) {
            try {
                int quotient = 69 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        int i3 = seed + 3;
        nextState = i3 % 128;
        int i4 = i3 % 2;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
