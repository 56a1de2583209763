/*
 * convertAll maps each recorded event to one AuditEvent. The type comes from the event type's MW
 * name, the sequence number follows list order, and the timestamp is copied when present. Each
 * other field that the event type lists and the event holds is added to details.attributes under
 * the field's name. Supplier values are resolved at that point, and null values are left out.
 */
package com.cylavel.mfm.mvp.presentation.mapper;

import com.cylavel.common.lang.Functions;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.mvp.model.BaseAnalyticRequest;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Turns recorded analytics events into the audit events sent with API requests, numbered in the
 * order given.
 */
public class AuditEventMapper {
    @Inject
    public AuditEventMapper() {
    }

    public List<BaseAnalyticRequest.AuditEvent> convertAll(List<AnalyticsMetaEvent> events) {
        List<BaseAnalyticRequest.AuditEvent> result = new ArrayList<>(events.size());
        // Numbering starts at 1 in list order on every call, so three events get 1, 2 and 3. An
        // empty list gives an empty result.
        int sequence = 0;
        for (AnalyticsMetaEvent event : events) {
            BaseAnalyticRequest.AuditEvent auditEvent = new BaseAnalyticRequest.AuditEvent();
            auditEvent.type = event.getEventType().getMwName();
            auditEvent.sequence = ++sequence;
            if (event.contains(AnalyticsMetaField.TIMESTAMP_UTC)) {
                auditEvent.timeStampUtc = event.get(AnalyticsMetaField.TIMESTAMP_UTC).get();
            }
            for (AnalyticsMetaField<?> field : event.getEventType().getMwFields()) {
                // The timestamp is skipped because it already goes into timeStampUtc, and only
                // fields that getMwFields lists are sent.
                if (field != AnalyticsMetaField.TIMESTAMP_UTC && event.contains(field)) {
                    Object value = event.get(field);
                    // A supplier is resolved now, so the value sent is the one current at
                    // conversion time.
                    if (value instanceof Functions.Supplier) {
                        value = ((Functions.Supplier<?>) value).get();
                    }
                    // Null values, given directly or by a supplier, are left out rather than sent
                    // as null.
                    if (value != null) {
                        auditEvent.details.attributes.put(field.getName(), value);
                    }
                }
            }
            result.add(auditEvent);
        }
        return result;
    }
}
