/*
 * Represents one mail message for an owner, cleaning up its text on construction and defining
 * content equality plus a newest-first ordering.
 */
package com.cylavel.mfm.storage;

import com.google.common.base.Objects;
import com.cylavel.common.lang.DateUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.messages.json.MailDto;

import java.util.Date;

import javax.annotation.Nullable;

public final class MailItem implements Comparable{
    private final String owner;
    public final long timestamp;
    public final String dateLabel;
    public final String sender;
    public final String recipient;
    public final String body;
    public final String subject;
    public final boolean includeImages;
    public final boolean useHtml;
    public boolean flagged;
    public boolean deleted;

    public MailItem(String owner, MailDto dto) {
        this(owner, dto.dateUtc.getTime(), dto.from, dto.to, dto.body, dto.subject, dto.includeImages, dto.useHtml);
    }

    public MailItem(String owner, long timestamp, String sender, String receiverHash, @Nullable String body, @Nullable String subject, boolean includeImages,boolean useHtml) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.dateLabel = DateUtils.formatMonth(new Date(timestamp));
        this.sender = sender;
        this.recipient = receiverHash;
        // A null body or subject becomes empty and every carriage return is removed, so "a\r\nb"
        // is stored as "a\nb".
        this.body = TextUtil.replaceAll2(TextUtil.toStringOrEmpty(body), "\r", "");
        this.subject = TextUtil.replaceAll2(TextUtil.toStringOrEmpty(subject), "\r", "");
        this.includeImages = includeImages;
        this.useHtml = useHtml;
    }

    public boolean needsReply() {
        // A deleted message, or one the owner sent, never needs a reply.
        return !deleted && !sender.equals(owner);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MailItem that = (MailItem) o;

        // Equality ignores flagged, deleted, includeImages, useHtml and the derived dateLabel, so
        // toggling a flag changes neither equality nor the hash.
        return timestamp == that.timestamp
                && Objects.equal(owner, that.owner)
                && Objects.equal(sender, that.sender)
                && Objects.equal(recipient, that.recipient)
                && Objects.equal(body, that.body)
                && Objects.equal(subject, that.subject);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(owner, timestamp, sender, recipient, body, subject);
    }

    /**
     * Uses Object.hashCode rather than the content-based override, giving each instance its own
     * tie-breaker.
     */
    private int identityHash() {
        return super.hashCode();
    }

    // Newest first; items with the same timestamp are ordered by identity hash
    public int compareByDate(MailItem other) {
        // For timestamps 200 and 100 this returns -1, so 200 sorts first; distinct items with
        // equal times tie only if their identity hashes collide.
        if (this.timestamp > other.timestamp) return -1;
        if (this.timestamp < other.timestamp) return +1;
        return Integer.compare(this.identityHash(), other.identityHash());
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a MailItem throws ClassCastException.
        return compareByDate((MailItem) o);
    }
}
