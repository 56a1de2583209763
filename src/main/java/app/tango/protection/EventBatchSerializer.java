/*
 * Turns a batch of recorded events into the string form of an array, with one object per event
 * that holds a type name, two float values and an array of samples. protection hands the batch to
 * convert, which walks the events in list order through EventEntryAppender into appendEvent and
 * then addEntry. Each object key and type name comes from decode, which rebuilds a string pair by
 * pair through a helper method that it finds by reflection and caches. The static counters offset
 * and cursor are shared by every instance, and each method rewrites one of them from the other,
 * modulo 128.
 */
package app.tango.protection;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.welrorel.protection.functional.access$100;

import java.lang.reflect.Method;
import java.util.List;

public final class EventBatchSerializer implements access$100 {
	/**
	 * Kept in 0..127 by the % 128 on each write; static, so every instance and thread shares it
	 * with cursor.
	 */
	static int offset = 1;
	static int cursor = 0;
	/**
	 * stateB and stateA are written only inside decode and hold values in 0..127.
	 */
	private static int stateB = 1;
	private static int stateA = 0;
	/**
	 * The four key chars feed the decode rounds; keyC and keyE are XORed with a long and cast to
	 * char, so only the low 16 bits of that result count.
	 */
	private static char keyB = '\ub368';
	private static char keyC = '\ud65c';
	private static char keyD = '\u6be7';
	private static char keyE = '\uf1fd';

	@Override
	public Object protection(Object obj) {
		int i = offset + 5;
		cursor = i % 128;
		// A non-EventBatch argument fails here with a ClassCastException.
		SerializedEvents result = convert((EventBatch) obj);

		int c = offset + 49;
		cursor = c % 128;
		return result;
	}

	public SerializedEvents convert(EventBatch flowable) {
		List<RecordedEvent> sequence = flowable.getEvents();

		ArrayWriter serializer = ArrayWriter.create();

		// Events are written in list order, each through appendEvent into the same serializer.
		sequence.forEach(new EventEntryAppender(this, serializer));

		SerializedEvents result = new SerializedEvents(
				serializer.getArray().toString()
		);
		int i = cursor + 55;
		offset = i % 128;
		return result;
	}

	// Writes one event as an object holding its type name, its two values and its samples.
	static void addEntry(ArrayWriter serializer, RecordedEvent subscriber) {
		// Any WriteException returns before serializer.add, so a failing event adds nothing rather
		// than a half-built entry, and the counter update below is skipped.
		try {
			ObjectWriter schema = ObjectWriter
					.create();

			ArrayWriter baseSerializer = ArrayWriter.create();

			Object[] typeKey = new Object[1];
			decode("", 2 - (android.os.Process.myPid() >> 22), typeKey);
			// intern makes every entry share one String instance per key.
			schema.put(
					((String) typeKey[0]).intern(), pickName(subscriber.getType())
			);

			Object[] firstKey = new Object[1];
			// Color.blue(0) is 0, so this keeps two decoded chars.
			decode("", Color.blue(0) + 2, firstKey);
			schema.put(
					((String) firstKey[0]).intern(), Float.valueOf(subscriber.getFirstValue())
			);

			Object[] secondKey = new Object[1];
			decode("", Long.signum(android.os.Process.getElapsedCpuTime()) + 1, secondKey);
			schema.put(
					((String) secondKey[0]).intern(), Float.valueOf(subscriber.getSecondValue())
			);

			// Samples fill a separate array first, which is then attached under its key.
			subscriber.getSamples().forEach(
					new SampleAppender(baseSerializer)
			);

			Object[] samplesKey = new Object[1];
			decode("", (KeyEvent.getMaxKeyCode() >> 16) + 2, samplesKey);
			schema.putArray(((String) samplesKey[0]).intern(), baseSerializer.getArray());

			// The entry joins the batch only after all four fields are in place.
			serializer.add(schema.getObject());
		} catch (WriteException e) {
			return;
		}

		int i = cursor + 25;
		offset = i % 128;
		if ((i % 2 == 0 ? 97 : 58) != 58) {
			int length = ((Object[]) null).length;
		}
	}

	// The parity of the rolling counter decides whether the first value is skipped.
	static void addValues(ArrayWriter serializer, float[] value) {
		int i = cursor + 23;
		offset = i % 128;

		// On an even counter the loop starts at index 1, so the first value is left out; otherwise
		// every value is written.
		if ((i % 2 == 0 ? '^' : ')') == '^') {
			for (int index = 1; index < value.length; index++) {
				Float floatValue = value[index];

				// A failed add is ignored, so only that value is missing and the loop goes on.
				try {
					serializer.add(floatValue);
				} catch (WriteException e) {
				}

				int step = offset + 19;
				cursor = step % 128;
			}
		} else {
			for (int index = 0; index < value.length; index++) {
				Float floatValue = value[index];

				try {
					serializer.add(floatValue);
				} catch (WriteException e) {
				}

				int step = offset + 19;
				cursor = step % 128;
			}
		}

	}

	// Maps an event type to its decoded name.
	private static String pickName(int type) {
		int i = cursor + 3;
		offset = i % 128;
		if ((i % 2 == 0 ? 'I' : '8') == 'I') {
			int length = ((Object[]) null).length;
		}

		Object[] name = new Object[1];
		// Types 4 and 11 each have their own name, and every other type shares one name.
		if (type == 4) {
			decode("", 13 - KeyEvent.normalizeMetaState(0), name);
			return ((String) name[0]).intern();
		}
		if (type != 11) {
			decode("", 6 - Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)), name);
			return ((String) name[0]).intern();
		}
		// TextUtils.getTrimmedLength("") is 0, so this keeps 15 chars.
		decode("", 15 - TextUtils.getTrimmedLength(""), name);
		String result = ((String) name[0]).intern();

		int next = cursor + 79;
		offset = next % 128;
		if (next % 2 == 0) {
			((Object) null).hashCode();
		}

		return result;
	}

	// Decrypts the encoded chars pair by pair in sixteen rounds and stores the first length chars in out[0].
	private static void decode(String encoded, int length, Object[] out) {
		try {
			// A non-null input becomes its char array, which the loop reads two chars at a time.
			Object obj = (encoded != null ? 29 : 30) == 29 ? encoded.toCharArray() : encoded;

			CipherState cipherState = new CipherState();
			char[] decoded = new char[((char[]) obj).length];
			cipherState.state = 0;
			char[] block = new char[2];

			// cipherState.state is the read and write position; the loop ends only once the helper
			// invoked after each pair moves it to or past the end.
			while (true) {
				if (cipherState.state >= ((char[]) obj).length) {
					// length must not exceed the decoded array, or the String constructor throws.
					out[0] = new String(decoded, 0, length);
					return;
				}

				stateB = (stateA + 119) % 128;
				block[0] = ((char[]) obj)[cipherState.state];
				block[1] = ((char[]) obj)[cipherState.state + 1];
				// sum starts at 58224 and drops by 40503 after each of the 16 rounds.
				int sum = 58224;
				stateB = (stateA + 53) % 128;

				for (int round = 0; round < 16; round++) {
					stateA = (stateB + 47) % 128;

					char store1 = block[1];
					// + binds tighter than ^, so this is (block[0] + sum) XOR ((block[0] << 4) +
					// key).
					int mixedLeft = block[0] + sum ^ (block[0] << 4) + (char) (int) (keyC ^ 0x461accc8a5678bfbL);
					int shiftedLeft = block[0] >>> 5;
					char keyLeft = keyB;
					char charValue;

					try {
						Object[] args = {(int) store1, mixedLeft, shiftedLeft, (int) keyLeft};
						// Both halves of a round use the same cache id, so whichever half misses
						// first loads the method, and later calls reuse it.
						Object method = ReflectionCache.methodCache.get(-1216033305);
						if (method == null) {
							float maxVolume = AudioTrack.getMaxVolume();
							method = ((Class) ReflectionCache.loadClass(35
									- (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
									KeyEvent.getDeadChar(0, 0) + 1927,
									(char) (ViewConfiguration.getWindowTouchSlop() >> 8)))
									.getMethod("", int.class, int.class, int.class, int.class);
							ReflectionCache.methodCache.put(-1216033305, method);
						}
						charValue = (Character) ((Method) method).invoke(null, args);
					} catch (Throwable t) {
						// The reflective wrapper's cause is thrown in place of the wrapper, so the
						// helper's own exception reaches the caller.
						Throwable cause = t.getCause();
						if (cause != null) throw cause;
						throw t;
					}
					block[1] = charValue;

					char store2 = block[0];
					int mixedRight = block[1] + sum ^ (block[1] << 4) + (char) (int) (keyE ^ 0x461accc8a5678bfbL);
					int shiftedRight = block[1] >>> 5;
					char keyRight = keyD;
					char charValue2;

					try {
						Object[] args = {(int) store2, mixedRight, shiftedRight, (int) keyRight};
						Object method = ReflectionCache.methodCache.get(-1216033305);
						if (method == null) {
							method = ((Class) ReflectionCache.loadClass(34
									- (ViewConfiguration.getDoubleTapTimeout() >> 16), 1927 - Color.alpha(0),
									(char) (android.os.Process.getThreadPriority(0) + 20 >> 6)))
									.getMethod("", int.class, int.class, int.class, int.class);
							ReflectionCache.methodCache.put(-1216033305, method);
						}
						charValue2 = (Character) ((Method) method).invoke(null, args);
					} catch (Throwable t) {
						Throwable cause = t.getCause();
						if (cause != null) throw cause;
						throw t;
					}
					block[0] = charValue2;
					sum -= 40503;
				}

				// The decrypted pair goes back to the same two positions it was read from.
				decoded[cipherState.state] = block[0];
				decoded[cipherState.state + 1] = block[1];
				try {
					Object[] args = {cipherState, cipherState};
					Object method = ReflectionCache.methodCache.get(-162523820);
					if (method == null) {
						method = ((Class) ReflectionCache.loadClass(AndroidCharacter.getMirror('0') - 30,
								1494 - (byte) KeyEvent.getModifierMetaStateMask(),
								(char) (TextUtils.indexOf("", "", 0) + 32372)))
								.getMethod("", Object.class, Object.class);
						ReflectionCache.methodCache.put(-162523820, method);
					}
					((Method) method).invoke(null, args);
				} catch (Throwable t) {
					Throwable cause = t.getCause();
					if (cause != null) throw cause;
					throw t;
				}
			}
		} catch (Throwable undeclared) {
			// Passes on any failure, checked ones included, without wrapping.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Runs addEntry between two counter updates; owner is accepted but not read.
	 */
	static void appendEvent(EventBatchSerializer owner, ArrayWriter serializer,
			RecordedEvent subscriber) {
		int i = offset + 41;
		cursor = i % 128;
		addEntry(serializer, subscriber);
		int next = cursor + 5;
		offset = next % 128;
		if (next % 2 == 0) {
			((Object) null).hashCode();
		}
	}

	static void appendSamples(ArrayWriter serializer, float[] value) {
		int i = cursor + 37;
		offset = i % 128;
		// Parity is taken before addValues rewrites offset.
		boolean even = i % 2 == 0;
		addValues(serializer, value);
		if (even) {
			((Object) null).hashCode();
		}
	}

	/**
	 * T is inferred as RuntimeException at each call, and the cast is erased, so a checked
	 * exception escapes unwrapped; the return type lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
