package net.galnenia.nest.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.galnenia.commons.httpclient.HttpRequest;
import net.galnenia.commons.httpclient.HttpResponse;
import net.galnenia.commons.util.io.CacheData;

public class ServiceCallTest {
	public enum Color {
		RED, GREEN
	}

	public static class Item {
		public String name;
		public Color color;
		public Date time;
	}

	@Server("http://unused.invalid")
	@Prefix("/api")
	@Return("data")
	@Fail(code = "code", message = "msg")
	@Header(name = "X-Class", value = "c")
	@BodyEncoder(Base64JsonBodyEncoder.class)
	public abstract static class Api {
		@Param("key")
		private String key = "k1";

		@Call(path = "/items?fixed=1")
		@Header(name = "Content-Type", value = "application/x-test")
		public abstract Item[] items(@Param("from") Date from, @Param("skip") String skip);

		@Return
		@Call(path = "/whole", method = HttpMethod.POST)
		public abstract Map<String, Object> whole(Map<String, Object> body);

		@Call(path = "/list")
		public abstract List<String> list();
	}

	private final List<String> requests = new ArrayList<>();
	private final List<String> listened = new ArrayList<>();
	private final HttpServer server;

	public ServiceCallTest() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Class")
					+ " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
			String path = exchange.getRequestURI().getPath();
			String answer = path.endsWith("/items") ? "{\"code\":0,\"data\":[{\"Name\":\"a\",\"COLOR\":\"green\",\"Time\":\"2026-12-10 12:00:00\"}]}"
					: path.endsWith("/whole") ? "{\"code\":\"7\",\"msg\":\"refused\"}" : "[\"x\",\"y\"]";
			byte[] bs = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bs.length);
			exchange.getResponseBody().write(bs);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private Api api() throws Exception {
		ServiceCall<Api> call = new ServiceCall<>(Api.class);
		call.setServer("localhost:" + server.getAddress().getPort());
		call.addListener(new CallListener() {
			@Override
			public void beforeCall(ServiceCall call, CallMethod method, HttpRequest request, CacheData content, String contentType) {
				listened.add(method.getHttpMethod() + " " + contentType + " " + content);
			}

			@Override
			public void afterCall(ServiceCall call, CallMethod method, HttpResponse response, CacheData content, long consume) {
				listened.add(content.toString());
			}
		});
		return call.create();
	}

	@Test
	public void urlQueryHeadersAndMappingOfTheAnswer() throws Exception {
		Item[] items = api().items(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-10 08:30:00"), null);
		assertEquals("GET /api/items?fixed=1&key=k1&from=2026-12-10+08%3A30%3A00 c application/x-test ", requests.get(0));
		assertEquals("GET application/x-test null", listened.get(0));
		assertEquals("a", items[0].name);
		assertEquals(Color.GREEN, items[0].color);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-10 12:00:00"), items[0].time);
	}

	@Test
	public void failingCodeThrowsAndNonObjectAnswersDoNot() throws Exception {
		Api api = api();
		try {
			api.whole(Map.of("a", 1));
			fail("code 7 accepted");
		} catch (RestfulException ex) {
			assertEquals("refused", ex.getMessage());
		}
		String sent = requests.get(0).substring(requests.get(0).lastIndexOf(' ') + 1);
		assertEquals("{\"a\":1}", new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8));
		assertEquals(List.of("x", "y"), api.list());
	}
}
