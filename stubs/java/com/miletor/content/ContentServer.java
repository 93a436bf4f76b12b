package com.miletor.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's content server (lesson sound zips, vocabulary audio and images, alphabet
 * files, single lesson/vocabulary/anthem files, help and web pages). It runs on 127.0.0.1 (a free
 * port) and serves placeholder content from a folder (placeholder.mp3, placeholder.png, page.html);
 * the zips are built per request. Counts and names come from the request where it carries them
 * (lesson zips, pages) and otherwise from the seed SQL of the app (src/main/assets/sql): languages,
 * vocabulary word and topic ids, vocabulary image names, alphabet letters, anthems, grammar pages.
 * Unknown paths answer 404. Point the app at it with the system property "sq.content.url" =
 * getBaseUrl(); the server itself sets nothing global.
 */
public class ContentServer {

	private static final Pattern LESSON_ZIP = Pattern.compile("/zip/([A-Z]{2})(\\d{2})\\.zip");
	private static final Pattern VOCAB_ZIP = Pattern.compile("/zip/([A-Z]{2})mp3\\.zip");
	private static final Pattern ALPHABET_ZIP = Pattern.compile("/zip/alphabet_([A-Z]{2})_(images|audios)\\.zip");
	private static final Pattern LESSON_FILE = Pattern.compile("/lessons/([A-Z]{2})/([A-Z]{2})-B(\\d{4})\\.mp3");
	private static final Pattern VOCAB_FILE = Pattern.compile("/vocab/([A-Z]{2})/([A-Z]{2})vocab_(\\d{4}|x\\d{2})\\.mp3");
	private static final Pattern ANTHEM_FILE = Pattern.compile("/anthems/([\\w-]+\\.\\w+)");
	private static final Pattern PAGE = Pattern.compile("/(pages|help)/[\\w-]+\\.html");

	private final File contentDir;
	private final Seed seed;
	private HttpServer server;
	private ExecutorService executor;

	/**
	 * @param contentDir folder with placeholder.mp3, placeholder.png and page.html
	 * @param seedDir folder of the seed SQL files
	 */
	public ContentServer(File contentDir, File seedDir) throws IOException {
		this.contentDir = contentDir;
		this.seed = new Seed(seedDir);
	}

	/** Starts on a free port. */
	public void start() throws IOException {
		start(0);
	}

	/** Starts on the given port (0: a free one). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.createContext("/", this::answer);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void answer(HttpExchange exchange) throws IOException {
		byte[] body = null;
		String type = "application/zip";
		try {
			body = build(exchange.getRequestURI().getPath());
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith(".mp3")) {
				type = "audio/mpeg";
			} else if (path.endsWith(".html")) {
				type = "text/html; charset=utf-8";
			} else if (path.startsWith("/anthems/")) {
				type = "application/octet-stream";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (body == null) {
			body = "Not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The body for a path, or null for an unknown one. */
	private byte[] build(String path) throws IOException {
		Matcher m;
		if ((m = LESSON_ZIP.matcher(path)).matches()) {
			int n = Integer.parseInt(m.group(2));
			if (n < 1 || n > 10 || !seed.hasLanguage(m.group(1))) {
				return null;
			}
			List<String> names = new ArrayList<String>();
			for (int i = (n - 1) * 200; i < n * 200; i++) {
				names.add(String.format(Locale.ENGLISH, "%s-B%04d.mp3", m.group(1), i));
			}
			return zip(names, "placeholder.mp3");
		}
		if ((m = VOCAB_ZIP.matcher(path)).matches()) {
			List<String> names = new ArrayList<String>();
			for (int id : seed.wordIds(m.group(1))) {
				names.add(String.format(Locale.ENGLISH, "%04d.mp3", id));
			}
			for (int id : seed.topicIds(m.group(1))) {
				names.add(String.format(Locale.ENGLISH, "x%02d.mp3", id));
			}
			return zip(names, "placeholder.mp3");
		}
		if ("/zip/vocab_images.zip".equals(path)) {
			return zip(new ArrayList<String>(seed.imageNames()), "placeholder.png");
		}
		if ((m = ALPHABET_ZIP.matcher(path)).matches()) {
			Map<String, String> alphabet = seed.alphabet(m.group(1));
			if (alphabet == null) {
				return null;
			}
			int count = alphabet.get("phonetics").split("\\|").length;
			int images = Integer.parseInt(alphabet.get("images"));
			boolean isImages = "images".equals(m.group(2));
			List<String> names = new ArrayList<String>();
			for (int i = 1; i <= count; i++) {
				if (isImages) {
					for (int k = 0; k < images; k++) {
						names.add(String.format(Locale.ENGLISH, "%02d%c.png", i, (char) ('a' + k)));
					}
				} else {
					names.add(String.format(Locale.ENGLISH, "%02d.mp3", i));
				}
			}
			return zip(names, isImages ? "placeholder.png" : "placeholder.mp3");
		}
		if ((m = LESSON_FILE.matcher(path)).matches()) {
			boolean ok = m.group(1).equals(m.group(2)) && seed.hasLanguage(m.group(1)) && Integer.parseInt(m.group(3)) < 2000;
			return ok ? read("placeholder.mp3") : null;
		}
		if ((m = VOCAB_FILE.matcher(path)).matches()) {
			String id = m.group(3);
			boolean ok = m.group(1).equals(m.group(2)) && (id.startsWith("x")
					? seed.topicIds(m.group(1)).contains(Integer.valueOf(id.substring(1)))
					: seed.wordIds(m.group(1)).contains(Integer.valueOf(id)));
			return ok ? read("placeholder.mp3") : null;
		}
		if ((m = ANTHEM_FILE.matcher(path)).matches()) {
			return seed.anthemNames().contains(m.group(1)) ? read("placeholder.mp3") : null;
		}
		if (PAGE.matcher(path).matches() || seed.grammarPages().contains(path.substring(1))) {
			return read("page.html");
		}
		return null;
	}

	private byte[] zip(List<String> names, String source) throws IOException {
		if (names.isEmpty()) {
			return null;
		}
		byte[] data = read(source);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(data);
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(contentDir, name).toPath());
	}

	/**
	 * The rows of the INSERT statements in the seed SQL files, by table; column names come from the
	 * statement's column list or from the table's CREATE TABLE.
	 */
	static class Seed {

		private static final Pattern CREATE = Pattern.compile(
				"CREATE\\s+TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?[\"`]?(\\w+)[\"`]?\\s*\\(", Pattern.CASE_INSENSITIVE);
		private static final Pattern INSERT = Pattern.compile(
				"INSERT\\s+(?:OR\\s+\\w+\\s+)?INTO\\s+[\"`]?(\\w+)[\"`]?\\s*(\\([^)]*\\))?\\s*VALUES\\s*", Pattern.CASE_INSENSITIVE);

		private final Map<String, List<String>> columns = new LinkedHashMap<String, List<String>>();
		private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();

		Seed(File dir) throws IOException {
			File[] files = dir.listFiles((d, name) -> name.endsWith(".sql"));
			if (files == null) {
				return;
			}
			java.util.Arrays.sort(files);
			for (File file : files) {
				parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
		}

		/** The language id of a code, or null when the seed has no such language. */
		String languageId(String code) {
			for (Map<String, String> row : rows("language")) {
				if (code.equals(row.get("code"))) {
					return row.get("id");
				}
			}
			return null;
		}

		boolean hasLanguage(String code) {
			return languageId(code) != null;
		}

		/** Ids of the vocabulary words (table vocab) that have a text in the language. */
		List<Integer> wordIds(String code) {
			return ids("vocab_word", "vocab", languageId(code));
		}

		/** Ids of the topics that have a name in the language. */
		List<Integer> topicIds(String code) {
			return ids("topic_name", "topic", languageId(code));
		}

		private List<Integer> ids(String table, String column, String languageId) {
			Set<Integer> ids = new LinkedHashSet<Integer>();
			for (Map<String, String> row : rows(table)) {
				if (languageId != null && languageId.equals(row.get("language_id"))) {
					ids.add(Integer.valueOf(row.get(column)));
				}
			}
			return new ArrayList<Integer>(ids);
		}

		/** The image names of the topics and the vocabulary words. */
		Set<String> imageNames() {
			Set<String> names = new LinkedHashSet<String>();
			for (Map<String, String> row : rows("topic")) {
				names.add(row.get("image"));
			}
			for (Map<String, String> row : rows("vocab")) {
				names.add(row.get("image"));
			}
			names.remove(null);
			return names;
		}

		/** The grammar pages, as the seed names them ("grammar/EN-DE.html"). */
		Set<String> grammarPages() {
			Set<String> pages = new LinkedHashSet<String>();
			for (Map<String, String> row : rows("grammar")) {
				pages.add(row.get("page"));
			}
			return pages;
		}

		/** The anthem file names, country id and anthem extension ("1.mp3"), of the countries with an anthem. */
		Set<String> anthemNames() {
			Set<String> names = new LinkedHashSet<String>();
			for (Map<String, String> row : rows("country")) {
				if (row.get("anthem") != null && row.get("anthem").length() > 0 && row.get("anthem_ext") != null) {
					names.add(row.get("id") + "." + row.get("anthem_ext"));
				}
			}
			return names;
		}

		/** The alphabet row of the language (letters in "phonetics", "|"-separated; "images" per letter), or null. */
		Map<String, String> alphabet(String code) {
			String id = languageId(code);
			for (Map<String, String> row : rows("alphabet")) {
				if (id != null && id.equals(row.get("language_id"))) {
					return row;
				}
			}
			return null;
		}

		List<Map<String, String>> rows(String table) {
			List<Map<String, String>> rows = tables.get(table.toLowerCase(Locale.ENGLISH));
			return rows == null ? new ArrayList<Map<String, String>>() : rows;
		}

		private void parse(String sql) {
			Matcher c = CREATE.matcher(sql);
			while (c.find()) {
				List<String> names = new ArrayList<String>();
				int end = closing(sql, c.end() - 1);
				for (String part : splitTop(sql.substring(c.end(), end))) {
					String word = part.trim().split("\\s+")[0].replaceAll("[\"`\\[\\]]", "");
					String upper = word.toUpperCase(Locale.ENGLISH);
					if (!word.isEmpty() && !upper.equals("PRIMARY") && !upper.equals("UNIQUE")
							&& !upper.equals("FOREIGN") && !upper.equals("CONSTRAINT") && !upper.equals("CHECK")) {
						names.add(word.toLowerCase(Locale.ENGLISH));
					}
				}
				columns.put(c.group(1).toLowerCase(Locale.ENGLISH), names);
			}
			Matcher m = INSERT.matcher(sql);
			int from = 0;
			while (m.find(from)) {
				String table = m.group(1).toLowerCase(Locale.ENGLISH);
				List<String> names = columns.get(table);
				if (m.group(2) != null) {
					names = new ArrayList<String>();
					for (String n : m.group(2).substring(1, m.group(2).length() - 1).split(",")) {
						names.add(n.trim().replaceAll("[\"`\\[\\]]", "").toLowerCase(Locale.ENGLISH));
					}
				}
				List<Map<String, String>> rows = tables.computeIfAbsent(table, k -> new ArrayList<Map<String, String>>());
				int i = m.end();
				while (i < sql.length() && sql.charAt(i) == '(') {
					int end = closing(sql, i);
					List<String> values = splitTop(sql.substring(i + 1, end));
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int k = 0; k < values.size() && names != null && k < names.size(); k++) {
						row.put(names.get(k), value(values.get(k).trim()));
					}
					rows.add(row);
					i = end + 1;
					while (i < sql.length() && (sql.charAt(i) == ',' || Character.isWhitespace(sql.charAt(i)))) {
						i++;
					}
				}
				from = Math.max(i, m.end());
			}
		}

		/** Index of the parenthesis closing the one at open, skipping quoted text. */
		private static int closing(String s, int open) {
			int depth = 0;
			for (int i = open; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (ch == '\'') {
					i = s.indexOf('\'', i + 1);
					while (i + 1 < s.length() && s.charAt(i + 1) == '\'') {
						i = s.indexOf('\'', i + 2);
					}
				} else if (ch == '(') {
					depth++;
				} else if (ch == ')' && --depth == 0) {
					return i;
				}
			}
			return s.length();
		}

		/** Splits on the commas that are outside quotes and parentheses. */
		private static List<String> splitTop(String s) {
			List<String> parts = new ArrayList<String>();
			int depth = 0;
			boolean quoted = false;
			int start = 0;
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (ch == '\'') {
					quoted = !quoted;
				} else if (!quoted && ch == '(') {
					depth++;
				} else if (!quoted && ch == ')') {
					depth--;
				} else if (!quoted && depth == 0 && ch == ',') {
					parts.add(s.substring(start, i));
					start = i + 1;
				}
			}
			parts.add(s.substring(start));
			return parts;
		}

		private static String value(String v) {
			if (v.equalsIgnoreCase("NULL")) {
				return null;
			}
			if (v.startsWith("'") && v.endsWith("'") && v.length() >= 2) {
				return v.substring(1, v.length() - 1).replace("''", "'");
			}
			return v;
		}
	}

	/** Runs the server alone: args [contentDir [seedDir]], defaults stubs/content and src/main/assets/sql. */
	public static void main(String[] args) throws IOException {
		File content = new File(args.length > 0 ? args[0] : "stubs/content");
		File seedDir = new File(args.length > 1 ? args[1] : "src/main/assets/sql");
		ContentServer server = new ContentServer(content, seedDir);
		server.start();
		System.out.println(server.getBaseUrl());
	}
}
