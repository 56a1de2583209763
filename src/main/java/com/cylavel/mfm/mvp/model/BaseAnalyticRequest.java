/*
 * Model for request bodies with public fields. auditEvents holds batches, each a list of
 * AuditEvent with a type, a UTC timestamp, a sequence number and Details with named attributes.
 * The getters and setters only mirror those fields.
 */
package com.cylavel.mfm.mvp.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of request bodies that carry the audit events recorded since the last request.
 */
public class BaseAnalyticRequest {
    /**
     * Null until setAuditEvents is called.
     */
    public List<AuditEventBatch> auditEvents;

    public void setAuditEvents(List<AuditEventBatch> auditEvents) {
        this.auditEvents = auditEvents;
    }

    public static class AuditEvent {
        public String type;
        public String timeStampUtc;
        public int sequence;
        /**
         * A new event always has Details, so AuditEventMapper can put attributes into it directly.
         */
        public Details details = new Details();

        public int getSequence() {
            return sequence;
        }

        public Details getDetails() {
            return details;
        }
    }

    /** The event's attributes by name, plus the event's sequence number. */
    public static class Details {
        /**
         * LinkedHashMap keeps the attributes in the order they were put.
         */
        public final Map<String, Object> attributes = new LinkedHashMap<>();
        /**
         * Set only through setSequence; AuditEventMapper fills AuditEvent.sequence and leaves this
         * field as it is.
         */
        public int sequence;

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }
    }

    public static class AuditEventBatch {
        /**
         * Stores the list reference that was given, not a copy.
         */
        public final List<AuditEvent> events;

        public AuditEventBatch(List<AuditEvent> events) {
            this.events = events;
        }
    }
}
