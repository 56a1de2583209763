// Stand-in for the Twilio Conversations SDK and its chat service, which can't be had here: conversations live in memory.
package com.twilio.conversations;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Message {
    public enum Type {
        TEXT, MEDIA
    }

    public enum UpdateReason {
        BODY, ATTRIBUTES
    }

    private final long index;
    private final String author;
    private final String body;
    private final Attributes attributes;
    private final Date dateCreated = new Date();
    private final Participant participant;

    Message(long index, String author, String body, String attributesJson, Participant participant) {
        this.index = index;
        this.author = author;
        this.body = body;
        this.attributes = new Attributes(attributesJson);
        this.participant = participant;
    }

    public long getMessageIndex() {
        return index;
    }

    public String getAuthor() {
        return author;
    }

    public String getMessageBody() {
        return body;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public Type getType() {
        // Always TEXT, as nothing here carries media; the Twilio SDK gives MEDIA for media
        // messages.
        return Type.TEXT;
    }

    public Participant getParticipant() {
        return participant;
    }

    public Date getDateCreatedAsDate() {
        return dateCreated;
    }

    public String getDateCreated() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(dateCreated);
    }
}
