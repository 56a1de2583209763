/*
 * A shared, stateless function object that casts its argument to the model type and returns
 * ModelConverter.convert applied to it.
 */
package app.tango.internal;

final class ModelConverterFunction implements com.welrorel.protection.functional.access$100 {
    public static final ModelConverterFunction INSTANCE = new ModelConverterFunction();

    public ModelConverterFunction() {}

    @Override
    public final Object protection(Object obj) {
        return ModelConverter.convert((com.welrorel.protection.model.access$000) obj);
    }
}
