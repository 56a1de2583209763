// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class ConnectOptions {
    final String accessToken;
    final String roomName;
    final List<LocalDataTrack> dataTracks;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        roomName = builder.roomName;
        dataTracks = builder.dataTracks;
    }

    public static class Builder {
        private final String accessToken;
        private String roomName;
        private List<LocalDataTrack> dataTracks = new ArrayList<>();
        /**
         * Codecs and encoding parameters are kept in the builder but never reach ConnectOptions,
         * so they change nothing here, unlike the Twilio SDK.
         */
        private List<AudioCodec> audioCodecs = new ArrayList<>();
        private List<VideoCodec> videoCodecs = new ArrayList<>();
        private EncodingParameters encodingParameters;

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public Builder dataTracks(List<LocalDataTrack> dataTracks) {
            this.dataTracks = new ArrayList<>(dataTracks);
            return this;
        }

        public Builder preferAudioCodecs(List<AudioCodec> audioCodecs) {
            this.audioCodecs = new ArrayList<>(audioCodecs);
            return this;
        }

        public Builder preferVideoCodecs(List<VideoCodec> videoCodecs) {
            this.videoCodecs = new ArrayList<>(videoCodecs);
            return this;
        }

        public Builder encodingParameters(EncodingParameters encodingParameters) {
            this.encodingParameters = encodingParameters;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
