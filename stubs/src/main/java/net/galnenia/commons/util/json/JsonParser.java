// Stand-in for the maker's net.galnenia.commons library (not available): JSON text to a bean, with Jackson.
package net.galnenia.commons.util.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

public class JsonParser {
    static final ObjectMapper MAPPER = JsonMapper.builder()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .visibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .build();
    private final String json;

    public JsonParser(String json) {
        this.json = json;
    }

    public <T> T parse(Class<T> type) throws Exception {
        return MAPPER.readValue(json, type);
    }
}
