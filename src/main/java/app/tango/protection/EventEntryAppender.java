/*
 * Adapts appendEvent to a Consumer, so List.forEach can write each RecordedEvent into the
 * ArrayWriter stored with its serializer.
 */
package app.tango.protection;

import java.util.function.Consumer;

final class EventEntryAppender implements Consumer {

	private final EventBatchSerializer fromClass;
	private final ArrayWriter fromClass2;

	public EventEntryAppender(
			EventBatchSerializer fromClass,
			ArrayWriter fromClass2) {

		this.fromClass = fromClass;
		this.fromClass2 = fromClass2;
	}

	@Override
	public void accept(Object value) {
		EventBatchSerializer.appendEvent(fromClass, fromClass2, (RecordedEvent) value);
	}

}
