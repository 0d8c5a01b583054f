// Stand-in for the maker's net.galnenia.commons library (not available): a bean to JSON text, with Jackson;
// serialize() returns the serializer, whose toString() is the JSON.
package net.galnenia.commons.util.json;

public class JsonSerializer {
    private final StringBuilder json = new StringBuilder();

    public Object serialize(Object o) throws Exception {
        json.append(JsonParser.MAPPER.writeValueAsString(o));
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
