/*
 * Tests the tracking API end to end: config validation, the factory's choice between a real and a
 * disabled tracker, the exact form body built from events, JSON encoding, and commit against a
 * loopback HTTP server. startTracker records each request as query|body, so tests can check both
 * the URL's api key and the posted form. stopServer runs after every test and also clears the
 * proxy properties, so later tests connect directly.
 */
package com.ZenvaNia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableMap;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrackingTest {
	private static final String KEY = "7357735773577357735773577357735773577357";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	/**
	 * Copy-on-write because the server's handler thread adds while the test thread reads.
	 */
	private final List<String> received = new CopyOnWriteArrayList<String>();

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** A tracker on loopback that records each request's query and body and answers as given. */
	private int startTracker(final String answer) throws IOException {
		// Port 0 lets the system pick a free port, and the chosen port is returned for use in the
		// tracker host.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request's raw query and body are joined with '|', for example
		// ApiKey=…|Space=Test+Space&….
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestURI().getRawQuery() + "|"
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server.getAddress().getPort();
	}

	private static TrackingConfig config(String host) throws ConfigException {
		TrackingConfig config = new TrackingConfig();
		config.setApiKey(KEY);
		config.setSecretKey(KEY);
		config.setSpace("Test Space");
		config.setLanguage("de_DE");
		config.setVersion("Test");
		config.setEnabled(true);
		config.setTimestamp(1332263324L);
		config.setTrackerUrl(host, "/?ApiKey=%1$s");
		return config;
	}

	@Test
	public void configAcceptsOnlyHexKeysAndNeedsItsRequiredValues() throws Exception {
		TrackingConfig config = new TrackingConfig();
		// Refused: 4 characters, 41 characters, upper-case letters, and a non-hex first character.
		// The 32-character lower-case key below is accepted.
		for (String bad : new String[] {"7357", KEY + "7", KEY.toUpperCase().replace('7', 'A'), "g" + KEY.substring(1)}) {
			try {
				config.setApiKey(bad);
				fail("accepted " + bad);
			} catch (ConfigException expected) {
			}
		}
		config.setApiKey(KEY.substring(0, 32));
		try {
			// With only an api key set, validation reports the secret key first.
			config.validateRequiredValuesOrThrowException();
			fail("no secret key, space or language");
		} catch (ConfigException expected) {
			assertEquals("secret key is not configured", expected.getMessage());
		}
		config = config("tracker.example");
		config.validateRequiredValuesOrThrowException();
		// The identifier joins the space and the user number with '::'.
		assertEquals("Test Space::1", config.generateUniqueIdentifier(1));
		assertEquals("e8acb8dfa6d177a94313fdd3812f8ded",
				config.getUniqueConfigToken(UniqueUser.of("203.0.113.123", "Test Space::1")));
		assertEquals("http://tracker.example/?ApiKey=" + KEY, config.getTrackerUrl().getUrl());
	}

	@Test
	public void trackerUrlMustBeConfigured() throws Exception {
		try {
			new TrackingConfig().setTrackerUrl("", "/");
			fail("empty host accepted");
		} catch (ConfigException expected) {
		}
		try {
			new TrackingConfig().getTrackerUrl().getUrl();
			fail("no tracker known");
		} catch (ConfigException expected) {
			assertEquals("tracker url is not configured", expected.getMessage());
		}
	}

	@Test
	public void disabledConfigGivesTheSharedNoTracking() throws Exception {
		TrackingConfig config = config("tracker.example");
		// An enabled config yields a real tracker. Once it is disabled, the factory returns the
		// single shared no-op instance, which takes events without throwing and whose queue commit
		// returns false.
		assertTrue(TrackingFactory.createFor(1, config) instanceof TrackingImpl);
		config.setEnabled(false);
		ZenvaNia tracking = TrackingFactory.createFor(1, config);
		assertSame(TrackingFactory.noTracking(), tracking);
		tracking.trackLogin();
		tracking.trackUserGender("neither");
		assertFalse(TrackingTransport.of(config).commit(tracking.getEvents()));
	}

	@Test
	public void eventsBecomeTheFormBodyInTheOrderTracked() throws Exception {
		TrackingConfig config = config("tracker.example");
		// The expected body shows the order: config fields, then user fields and token, then
		// events by index with name, timestamp and data. ':' is encoded as %3A and brackets as
		// %5B/%5D, and the level goes out as Data[Value].
		ZenvaNia tracking = TrackingFactory.createFor(1, "203.0.113.123", config);
		tracking.trackLogin();
		// Levelup, tracked after this call, carries 1332263330, while Login, tracked before it,
		// carries 0.
		tracking.setTimestamp(1332263330L);
		tracking.trackLevelup(3);
		assertEquals("Space=Test+Space&Language=de_DE&Version=Test&Timestamp=1332263324"
				+ "&UniqueCustomerIdentifier=Test+Space%3A%3A1&ClientIP=203.0.113.123"
				+ "&UniqueConfigToken=e8acb8dfa6d177a94313fdd3812f8ded"
				+ "&Events%5B0%5D%5BName%5D=User%3A%3ALogin&Events%5B0%5D%5BTimestamp%5D=0"
				+ "&Events%5B1%5D%5BName%5D=User%3A%3ALevelup&Events%5B1%5D%5BTimestamp%5D=1332263330"
				+ "&Events%5B1%5D%5BData%5D%5BValue%5D=3",
				tracking.getEvents().getEventQueuePostData(config));
	}

	@Test
	public void genderMustBeMaleOrFemale() throws Exception {
		ZenvaNia tracking = TrackingFactory.createFor(1, config("tracker.example"));
		tracking.trackUserGender("Female");
		try {
			tracking.trackUserGender("other");
			fail("other accepted");
		} catch (TrackingException expected) {
		}
	}

	@Test
	public void encodeEscapesQuotesAndBackslashes() {
		assertEquals("{}", TrackingUtil.encode(ImmutableMap.<String, String>of()));
		// Quotes and backslashes are escaped while ' and & pass through, and entries keep the
		// map's insertion order.
		assertEquals("{\"Weired \\\" ' \\\\Resource &\":\"1234\",\"Gold\":\"1000\"}",
				TrackingUtil.encode(ImmutableMap.of("Weired \" ' \\Resource &", "1234", "Gold", "1000")));
	}

	@Test
	public void commitSendsTheQueueAndClearsItOnOk() throws Exception {
		TrackingConfig config = config("127.0.0.1:" + startTracker("ok"));
		ZenvaNia tracking = TrackingFactory.createFor(1, config);
		TrackingEvents events = tracking.getEvents();
		// An empty queue sends nothing, so commit returns false and the server sees no request.
		assertFalse(TrackingTransport.of(config).commit(events));
		assertTrue(received.isEmpty());

		tracking.trackLogin();
		assertTrue(TrackingTransport.of(config).commit(events));
		assertEquals(1, received.size());
		assertTrue(received.get(0).startsWith("ApiKey=" + KEY + "|Space=Test+Space&"));
		assertTrue(received.get(0).endsWith("Events%5B0%5D%5BName%5D=User%3A%3ALogin&Events%5B0%5D%5BTimestamp%5D=0"));
		// The ok answer cleared the queue, so a second commit sends nothing.
		assertFalse(TrackingTransport.of(config).commit(events));
	}

	@Test
	public void commitWithoutOkKeepsTheQueue() throws Exception {
		TrackingConfig config = config("127.0.0.1:" + startTracker("refused"));
		ZenvaNia tracking = TrackingFactory.createFor(1, config);
		tracking.trackLogin();
		try {
			// Any answer other than ok throws, and the events stay queued.
			TrackingTransport.of(config).commit(tracking.getEvents());
			fail("refusal taken as success");
		} catch (TrackingException expected) {
		}
		assertFalse(tracking.getEvents().getEventQueuePostData(config).isEmpty());
	}

	@Test
	public void unreachableTrackerWritesTheBackupOrThrows() throws Exception {
		int port;
		// Binding and then closing a socket leaves a loopback port with no listener, so the
		// connection is refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		TrackingConfig config = config("127.0.0.1:" + port);
		ZenvaNia tracking = TrackingFactory.createFor(1, config);
		tracking.trackLogin();
		try {
			TrackingTransport.of(config).commit(tracking.getEvents());
			fail("no backup path, yet no exception");
		} catch (TrackingException expected) {
		}

		// With a backup directory set, the same failed send writes the body to one file there and
		// counts as delivered.
		config.setEventBackupPath(folder.getRoot().getPath() + File.separator);
		assertTrue(TrackingTransport.of(config).commit(tracking.getEvents()));
		File[] backups = folder.getRoot().listFiles();
		assertEquals(1, backups.length);
		assertTrue(Files.readString(backups[0].toPath())
				.contains("Events%5B0%5D%5BName%5D=User%3A%3ALogin"));
	}

	@Test
	public void sampleProgramCommitsEveryEventThroughTheProxy() throws Exception {
		int port = startTracker("ok");
		// Requests for the sample program's tracker go through these proxy properties to the local
		// server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		com.ZenvaNia.Test.main(new String[0]);
		assertEquals(1, received.size());
		String body = received.get(0);
		assertTrue(body.startsWith("ApiKey=" + KEY + "|"));
		// Exactly 15 events, indices 0 to 14, arrive in one request, and the last is a
		// virtual-goods buy.
		assertTrue(body.contains("Events%5B14%5D%5BName%5D=VirtualGoods%3A%3AItem%3A%3ABuy%3A%3ATEST+ITEM+TYPE"));
		assertFalse(body.contains("Events%5B15%5D"));
	}
}
