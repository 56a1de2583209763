package com.cylavel.mfm.comms;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import androidx.slice.Slice;
import androidx.slice.SliceItem;

import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.voice_assistant.VoiceAssistantSliceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantSliceTest {
    @Test
    public void accountSliceBeforeSetUpSendsTheUserToSettings() {
        AppDriver.atLogin();
        VoiceAssistantSliceProvider provider = Robolectric.setupContentProvider(VoiceAssistantSliceProvider.class, "com.cylavel.ofxclmobile.slices");
        Slice slice = provider.onBindSlice(Uri.parse("content://com.cylavel.ofxclmobile.slices/account"));
        StringBuilder texts = new StringBuilder();
        PendingIntent action = find(slice, texts);
        assertTrue(texts.toString(), texts.toString().contains("Slice not setup error"));
        Intent open = Shadows.shadowOf(action).getSavedIntent();
        assertEquals("https://mfm.example.com/SETTINGS?dlSource=va&vaUserRequired=false", open.getDataString());
    }

    private static PendingIntent find(Slice slice, StringBuilder texts) {
        PendingIntent found = null;
        for (SliceItem i : slice.getItems()) {
            if (Slice.FORMAT_TEXT.equals(i.getFormat())) {
                texts.append(i.getText()).append('\n');
            } else if (Slice.FORMAT_ACTION.equals(i.getFormat()) && found == null) {
                found = i.getAction();
            }
            if (Slice.FORMAT_SLICE.equals(i.getFormat())) {
                PendingIntent inner = find(i.getSlice(), texts);
                found = found == null ? inner : found;
            }
        }
        return found;
    }
}
