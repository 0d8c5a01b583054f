// Stand-in for the maker's net.galnenia.nest.restful library (not available): create() subclasses an abstract API
// class at run time (ByteBuddy) so that its abstract methods make the HTTP calls their annotations describe; the
// answers, JSON or XML, are mapped onto the methods' return types by Jackson.
package net.galnenia.nest.restful;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;
import net.galnenia.commons.httpclient.HttpContent;
import net.galnenia.commons.httpclient.HttpRequest;
import net.galnenia.commons.httpclient.HttpResponse;
import net.galnenia.commons.util.DateUtils;
import net.galnenia.commons.util.io.CacheData;

public class ServiceCall<T> {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** property names matched ignoring case, dates from the platforms' date strings */
    static final ObjectMapper MAPPER = JsonMapper.builder()
            .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .defaultDateFormat(new SimpleDateFormat(DATE_FORMAT))
            .visibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .serializationInclusion(JsonInclude.Include.NON_NULL)
            .addModule(new SimpleModule().addDeserializer(Date.class, new StdDeserializer<Date>(Date.class) {
                @Override
                public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                    return p.currentToken().isNumeric() ? new Date(p.getLongValue()) : DateUtils.toDate(p.getText());
                }
            }))
            .build();

    private final Class<T> type;
    private final List<CallListener> listeners = new ArrayList<>();
    private String server;
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private T obj;

    public ServiceCall(Class<T> type) {
        this.type = type;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setTimeout(int timeout) {
        connectTimeout = readTimeout = timeout;
    }

    public void setListener(CallListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void addListener(CallListener listener) {
        listeners.add(listener);
    }

    public T getObj() {
        return obj;
    }

    public T create() throws Exception {
        Class<? extends T> subclass = new ByteBuddy().subclass(type)
                .method(ElementMatchers.isAbstract())
                .intercept(InvocationHandlerAdapter.of((proxy, method, args) -> call(method, args == null ? new Object[0] : args)))
                .make().load(type.getClassLoader()).getLoaded();
        obj = subclass.getDeclaredConstructor().newInstance();
        return obj;
    }

    /** the annotation on the method, else on the API class or a superclass */
    private <A extends java.lang.annotation.Annotation> A find(Method method, Class<A> annotation) {
        A a = method == null ? null : method.getAnnotation(annotation);
        for (Class<?> c = type; a == null && c != null; c = c.getSuperclass())
            a = c.getAnnotation(annotation);
        return a;
    }

    private Object call(Method method, Object[] args) throws Exception {
        BeforeCall beforeCall = find(null, BeforeCall.class);
        if (beforeCall != null) {
            try {
                obj.getClass().getMethod(beforeCall.value()).invoke(obj);
            } catch (InvocationTargetException ex) {
                throw new RestfulException(ex.getCause());
            }
        }
        Map<String, Object> query = new LinkedHashMap<>();
        Map<String, Object> body = new LinkedHashMap<>();
        Object wholeBody = null;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Param param = field.getAnnotation(Param.class);
                RequestBody requestBody = field.getAnnotation(RequestBody.class);
                if (param == null && requestBody == null)
                    continue;
                field.setAccessible(true);
                if (param != null)
                    query.put(param.value(), field.get(obj));
                else
                    put(body, requestBody.value().isEmpty() ? field.getName() : requestBody.value(), field.get(obj));
            }
        }
        Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            Param param = parameters[i].getAnnotation(Param.class);
            RequestBody requestBody = parameters[i].getAnnotation(RequestBody.class);
            if (param != null)
                query.put(param.value(), args[i]);
            else if (requestBody != null)
                put(body, requestBody.value().isEmpty() ? parameters[i].getName() : requestBody.value(), args[i]);
            else if (parameters.length == 1)
                wholeBody = args[i];
        }
        BodyValue bodyValue = find(null, BodyValue.class);
        if (bodyValue != null)
            put(body, bodyValue.name(), bodyValue.value().replace("${methodName}", method.getName()));

        Call call = method.getAnnotation(Call.class);
        String url = server != null ? server : find(null, Server.class).value();
        if (!url.contains("://"))
            url = "http://" + url;
        Prefix prefix = find(null, Prefix.class);
        url += (prefix == null ? "" : prefix.value()) + call.path();
        StringBuilder queryString = new StringBuilder();
        for (Map.Entry<String, Object> e : query.entrySet()) {
            if (e.getValue() == null)
                continue;
            Object v = e.getValue() instanceof Date ? new SimpleDateFormat(DATE_FORMAT).format(e.getValue()) : e.getValue();
            queryString.append(queryString.length() == 0 && !url.contains("?") ? '?' : '&')
                    .append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(v.toString(), StandardCharsets.UTF_8));
        }
        url += queryString;

        HttpRequest request = new HttpRequest(call.method().name(), url);
        request.setTimeout(Math.max(connectTimeout, readTimeout));
        String contentType = "application/json; charset=UTF-8";
        byte[] content = null;
        if (wholeBody != null || !body.isEmpty()) {
            content = MAPPER.writeValueAsBytes(wholeBody != null ? wholeBody : body);
            BodyEncoder encoder = find(null, BodyEncoder.class);
            if (encoder != null) {
                BodyEncoder.Encoder e = encoder.value().getDeclaredConstructor().newInstance();
                content = e.encode(content);
                contentType = e.getContentType();
            }
        }
        List<Header> headers = new ArrayList<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            headers.addAll(List.of(c.getAnnotationsByType(Header.class)));
        headers.addAll(List.of(method.getAnnotationsByType(Header.class)));
        for (Header header : headers) {
            if (header.name().equalsIgnoreCase("Content-Type"))
                contentType = header.value();
            request.addHeader(header.name(), header.value());
        }

        CallMethod callMethod = new CallMethod(method);
        CacheData sent = content == null ? null : new CacheData(content);
        for (CallListener listener : listeners)
            listener.beforeCall(this, callMethod, request, sent, contentType);
        long start = System.currentTimeMillis();
        HttpResponse response;
        CacheData answer;
        try {
            String type = contentType;
            response = request.connect(content == null ? null : new HttpContent() {
                @Override
                public void init(HttpRequest http) {
                }

                @Override
                public String getContentType(HttpRequest http) {
                    return type;
                }

                @Override
                public void write(OutputStream os) throws IOException {
                    os.write(sent.getBytes());
                }
            });
            try (InputStream in = response.getInputStream()) {
                answer = new CacheData(in.readAllBytes());
            }
        } catch (IOException ex) {
            throw new RestfulException(ex);
        }
        for (CallListener listener : listeners)
            listener.afterCall(this, callMethod, response, answer, System.currentTimeMillis() - start);
        return read(method, answer);
    }

    /** puts value at a dotted name, nesting maps; null values are left out */
    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> body, String name, Object value) {
        if (value == null)
            return;
        String[] names = name.split("\\.");
        for (int i = 0; i < names.length - 1; i++)
            body = (Map<String, Object>) body.computeIfAbsent(names[i], k -> new LinkedHashMap<String, Object>());
        body.put(names[names.length - 1], value);
    }

    private Object read(Method method, CacheData answer) throws Exception {
        if (answer.getBytes().length == 0 || method.getReturnType() == void.class)
            return null;
        boolean xml = find(method, ResponseXml.class) != null;
        JsonNode tree;
        JsonNode root;
        if (xml) {
            Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(answer.getInputStream()).getDocumentElement();
            root = toNode(element, true);
            tree = JsonNodeFactory.instance.objectNode().set(element.getTagName(), root);
        } else {
            tree = root = MAPPER.readTree(answer.getBytes());
        }
        Fail fail = find(method, Fail.class);
        if (fail != null && tree.isObject()) {
            JsonNode code = at(tree, fail.code());
            if (code != null && !code.isNull() && !code.asText().equals(fail.successCode())) {
                JsonNode message = at(tree, fail.message());
                throw new RestfulException(message == null ? code.asText() : message.asText());
            }
        }
        Return ret = find(method, Return.class);//an answer that is not an object is returned whole
        JsonNode node = ret == null || !tree.isObject() ? root : ret.value().isEmpty() ? tree : at(tree, ret.value());
        return node == null ? null : MAPPER.convertValue(node, MAPPER.constructType(method.getGenericReturnType()));
    }

    private static JsonNode at(JsonNode node, String path) {
        for (String name : path.split("\\.")) {
            if (node == null)
                return null;
            node = node.get(name);
        }
        return node;
    }

    /** the root, or an element with child elements, becomes an object: a child that repeats, or has children itself, is also
     * put as a list under its name followed by "s" (statusbox elements fill statusboxs) */
    private static JsonNode toNode(Element element, boolean record) {
        Map<String, List<JsonNode>> children = new LinkedHashMap<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                children.computeIfAbsent(n.getNodeName(), k -> new ArrayList<>()).add(toNode((Element) n, false));
        if (children.isEmpty() && !record)
            return JsonNodeFactory.instance.textNode(element.getTextContent().trim());
        ObjectNode object = JsonNodeFactory.instance.objectNode();
        children.forEach((name, nodes) -> {
            object.set(name, nodes.get(0));
            if (nodes.size() > 1 || nodes.get(0).isObject()) {
                ArrayNode list = object.putArray(name + "s");
                nodes.forEach(list::add);
            }
        });
        return object;
    }
}
