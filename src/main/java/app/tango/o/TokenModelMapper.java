/*
 * Adapts a TokenProcessor.Converter to TokenMapper by casting each input to TokenModel and
 * returning what the converter produces.
 */
package app.tango.o;

import com.welrorel.protection.functional.TokenMapper;
import com.welrorel.protection.model.TokenModel;

final class TokenModelMapper implements TokenMapper {
    private final TokenProcessor.Converter converter;

    public TokenModelMapper(TokenProcessor.Converter converter) {
        this.converter = converter;
    }

    @Override
    public final Object apply(Object obj) {
        return this.converter.convert((TokenModel) obj);
    }
}
