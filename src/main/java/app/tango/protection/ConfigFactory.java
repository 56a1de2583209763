/*
 * Converts a certificate configuration model into a ClientConfig through ClientConfigBuilder. It
 * uses a second built config holding the model's protection value as the base, and sets the code
 * through Integer.valueOf. Static stateIndex is rewritten before and after the build.
 */
package app.tango.protection;

final class ConfigFactory {
    private static int stateIndex = 1;
    private static int stateCounter = 0;

    static ClientConfig create(com.welrorel.protection.model.setSubclassErrorHandlingOn certificateConfiguration) {
        int counter = stateCounter;
        int i = counter & 0x1b;
        int i1 = counter ^ 0x1b | i;
        // Sums to stateCounter + 27, since (a^b) + 2(a&b) equals a + b; stateCounter 0 gives 27.
        int i2 = (i ^ i1) + ((i1 & i) << 1);
        stateIndex = i2 % 128;
        int i3 = i2 % 2;
        ClientConfig config;
        try {
            ClientConfigBuilder builder = ClientConfigBuilder.newBuilder();
            builder.setSource(certificateConfiguration.getToken.ErrorHandler());
            config = builder.withBase(ClientConfigBuilder.newBuilder().withValue(certificateConfiguration.protection).build())
                    .withCode(Integer.valueOf(certificateConfiguration.ErrorHandler)).build();
        } catch (ConfigException e) {
            // A ConfigException from either builder yields a new default ClientConfig instead of
            // propagating.
            return new ClientConfig();
        }
        int counter1 = stateCounter;
        int i4 = counter1 & 0x1b;
        int i5 = (counter1 | 0x1b) & ~i4;
        int i6 = i4 << 1;
        int i7 = (i5 & i6) + (i5 | i6);
        stateIndex = i7 % 128;
        int i8 = i7 % 2;
        return config;
    }
}
