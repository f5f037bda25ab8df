// Stand-in (stubs/server, not part of the app): part of the local server that plays the remote servers the app calls.
package com.cysaza.bianjixingpad.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * STAND-IN (not part of the app): the effect store www.material-store.example.
 * banbanfodder.php?act=info&fodder=N&page=P[&ren=1|&newst=1] answers a page of the goods listed in
 * stubs/server/store/N/goods.txt as the JSON array EfsInfoFetch parses (goods_id, goods_name, goods_thumb,
 * goods_down_url, shu = number of pages, fileSize); ren=1 sorts by downloads, newst=1 by date added, else by id.
 * At start each goods is packed from one of the app's bundled effects into a .eep package (the layout
 * core.EffectFileLoader.loadEffect reads) and a thumbnail (GIF for animations, PNG else); goods/N/<file>.eep and
 * images/N/<file> serve them, and each package download counts towards the hottest sort.
 */
final class EffectStore {

	static final String HOST = "www.material-store.example";
	static final int PAGE_SIZE = 4;
	static final File ASSETS = new File(System.getProperty("stubserver.assets", "src/main/assets/Qditor"));
	static final String SIGNATURE = "Edistar-Effect-Supplementary";

	/** fodder -> the editor's kind and sub-kind of its packages (QditorMainActivity.onEffectLoaded). */
	static final Map<String, int[]> KINDS = new LinkedHashMap<>();
	static {
		KINDS.put("19", new int[] { 1, 2 });
		KINDS.put("18", new int[] { 1, 1 });
		KINDS.put("27", new int[] { 2, 4 });
		KINDS.put("94", new int[] { 2, 2 });
	}

	static final class Goods {
		int id;
		String name;
		String added;
		int downloads;
		String file;
		String thumb;
		long size;
	}

	private static final Map<String, List<Goods>> goods = new ConcurrentHashMap<>();
	private static final Map<Integer, AtomicInteger> served = new ConcurrentHashMap<>();

	private EffectStore() {
	}

	static void register() throws IOException {
		goods.clear();
		served.clear();
		for (String fodder : KINDS.keySet()) {
			goods.put(fodder, load(fodder));
		}
		StubServer.route(HOST, "/banbanfodder.php", EffectStore::list);
		StubServer.route(HOST, "/goods/", e -> serve(e, "/goods/", "application/octet-stream"));
		StubServer.route(HOST, "/images/", e -> serve(e, "/images/", null));
	}

	/** Reads goods.txt of one store type and packs its goods into target/stubserver/store/<fodder>/. */
	private static List<Goods> load(String fodder) throws IOException {
		File out = new File(StubServer.WORK, "store/" + fodder);
		out.mkdirs();
		int[] kind = KINDS.get(fodder);
		List<Goods> list = new ArrayList<>();
		for (String line : Files.readAllLines(new File(StubServer.DATA, "store/" + fodder + "/goods.txt").toPath())) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			Goods g = new Goods();
			g.id = Integer.parseInt(f[0].trim());
			g.name = f[1].trim();
			g.added = f[2].trim();
			g.downloads = Integer.parseInt(f[3].trim());
			String source = f[4].trim();
			String clipName = "KStore_" + g.id;
			g.file = clipName + ".eep";
			g.thumb = clipName + (kind[1] == 2 && kind[0] == 1 ? ".gif" : ".png");
			BufferedImage image = ImageIO.read(new File(ASSETS, "EffectClips/" + source + ".png"));
			byte[] eep = pack(clipName, kind[0], kind[1], image, frames(source));
			Files.write(new File(out, g.file).toPath(), eep);
			g.size = eep.length;
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(image, 0, 0, null);
			ImageIO.write(rgb, g.thumb.endsWith(".gif") ? "gif" : "png", new File(out, g.thumb));
			list.add(g);
		}
		return list;
	}

	/** The bundled frame data of an effect: EffectData/<source>.eed, or every .eed in the folder of that name. */
	private static List<byte[]> frames(String source) throws IOException {
		String data = "EffectData/" + source.replace("Clips/", "Data/");
		List<byte[]> frames = new ArrayList<>();
		File dir = new File(ASSETS, data);
		File[] files = dir.isDirectory() ? dir.listFiles((d, n) -> n.endsWith(".eed")) : new File[] { new File(ASSETS, data + ".eed") };
		Arrays.sort(files);
		for (File file : files) {
			frames.add(Files.readAllBytes(file.toPath()));
		}
		return frames;
	}

	/**
	 * A .eep package: a masked 32-byte signature block, then little-endian ints stored inverted (version 1,
	 * kind, sub-kind, lengths), the masked clip name and UTF-16LE full name, the clip image as a BMP without its
	 * file header, a masked frame index and the frame data entries (each read back unchanged into a .eed file).
	 */
	static byte[] pack(String clipName, int kind, int subKind, BufferedImage image, List<byte[]> frames) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] header = Arrays.copyOf(SIGNATURE.getBytes(StandardCharsets.US_ASCII), 32);
		out.write(mask(header, header.length));
		writeInt(out, ~1);
		writeInt(out, ~kind);
		writeInt(out, ~subKind);
		writeBlock(out, mask(clipName.getBytes(StandardCharsets.US_ASCII), Integer.MAX_VALUE));
		writeBlock(out, mask(clipName.getBytes(StandardCharsets.UTF_16LE), Integer.MAX_VALUE));
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		rgb.getGraphics().drawImage(image, 0, 0, null);
		ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		ImageIO.write(rgb, "bmp", bmp);
		byte[] bmpFile = bmp.toByteArray();
		writeBlock(out, Arrays.copyOfRange(bmpFile, 14, bmpFile.length));
		ByteBuffer index = ByteBuffer.allocate(frames.size() * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < frames.size(); i++) {
			index.putShort((short) i);
		}
		writeBlock(out, mask(index.array(), Integer.MAX_VALUE));
		writeInt(out, ~frames.size());
		for (byte[] frame : frames) {
			// The loader unmasks the first 128 bytes and the writer masks them again: stored as the .eed holds them.
			writeBlock(out, frame);
		}
		return out.toByteArray();
	}

	private static byte[] mask(byte[] data, int limit) {
		byte[] masked = data.clone();
		for (int i = 0, k = -1; i < masked.length && i < limit; i++, k--) {
			masked[i] = (byte) (masked[i] ^ k);
		}
		return masked;
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
	}

	private static void writeBlock(ByteArrayOutputStream out, byte[] data) {
		writeInt(out, ~data.length);
		out.writeBytes(data);
	}

	private static int hotness(Goods g) {
		AtomicInteger n = served.get(g.id);
		return g.downloads + (n == null ? 0 : n.get());
	}

	private static void list(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		List<Goods> all = "info".equals(p.get("act")) ? goods.get(String.valueOf(p.get("fodder"))) : null;
		if (all == null) {
			Http.send(exchange, 404, "text/plain", "unknown store type");
			return;
		}
		List<Goods> sorted = new ArrayList<>(all);
		Comparator<Goods> byId = Comparator.comparingInt(g -> g.id);
		if ("1".equals(p.get("ren"))) {
			sorted.sort(Comparator.comparingInt(EffectStore::hotness).reversed().thenComparing(byId));
		} else if ("1".equals(p.get("newst"))) {
			sorted.sort(Comparator.comparing((Goods g) -> g.added).thenComparing(byId).reversed());
		} else {
			sorted.sort(byId);
		}
		int pages = (sorted.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		int page;
		try {
			page = Integer.parseInt(p.getOrDefault("page", "1"));
		} catch (NumberFormatException e) {
			page = 1;
		}
		String fodder = p.get("fodder");
		StringBuilder json = new StringBuilder("[");
		for (int i = (page - 1) * PAGE_SIZE; page >= 1 && i < Math.min(page * PAGE_SIZE, sorted.size()); i++) {
			Goods g = sorted.get(i);
			if (json.length() > 1) {
				json.append(',');
			}
			json.append("{\"goods_id\":").append(g.id)
					.append(",\"goods_name\":").append(Http.q(g.name))
					.append(",\"goods_thumb\":").append(Http.q("images/" + fodder + "/" + g.thumb))
					.append(",\"goods_down_url\":").append(Http.q("http://" + HOST + "/goods/" + fodder + "/" + g.file))
					.append(",\"shu\":").append(pages)
					.append(",\"fileSize\":").append(Http.q(String.valueOf(g.size)))
					.append('}');
		}
		Http.send(exchange, 200, "application/json; charset=utf-8", json.append(']').toString());
	}

	/** goods/<fodder>/<file> and images/<fodder>/<file>: the packed files; a package GET counts as a download. */
	private static void serve(HttpExchange exchange, String prefix, String type) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().substring(prefix.length()).split("/");
		List<Goods> list = parts.length == 2 ? goods.get(parts[0]) : null;
		Goods found = null;
		for (Goods g : list == null ? new ArrayList<Goods>() : list) {
			if (parts[1].equals(type == null ? g.thumb : g.file)) {
				found = g;
			}
		}
		if (found == null) {
			Http.send(exchange, 404, "text/plain", "not found");
			return;
		}
		if (type != null && "GET".equals(exchange.getRequestMethod())) {
			served.computeIfAbsent(found.id, id -> new AtomicInteger()).incrementAndGet();
		}
		File file = new File(StubServer.WORK, "store/" + parts[0] + "/" + parts[1]);
		Http.file(exchange, file, type != null ? type : parts[1].endsWith(".gif") ? "image/gif" : "image/png");
	}
}
