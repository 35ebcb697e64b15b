/*
 * Jackson serializer that writes a string as raw JSON, with no quotes or escaping, so the string
 * must already hold valid JSON text.
 */
package cn.fenrovex.agp.service.core.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public  class SerializerRawUtils extends JsonSerializer<String> {
    @Override
    public void serialize(String o, JsonGenerator jsonGenerator, SerializerProvider
            serializerProvider) throws IOException {
        jsonGenerator.writeRawValue(o);
    }
}
