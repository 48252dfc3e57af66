// The backend stand-in: the media files it hands out (made in code) and the upload it accepts.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves /media/... (PNG images drawn in code, a tiny MP4, a silent WAV, a small APK, uploaded files),
 * /h5/... (plain pages), and takes qiniu-style form uploads.
 */
final class Media {

    private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})");

    private final Store s;

    Media(Store s) {
        this.s = s;
    }

    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body;
        String type;
        if (path.startsWith("/h5/")) {
            body = page(path, query).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (query != null && query.startsWith("vframe")) {
            // a video frame: the cover of an uploaded or seeded video
            body = png(path, 360, 640);
            // Qiniu's vframe operation grabs a real frame from the video, in the format, offset
            // and size that the query names, whereas this stub ignores everything after "vframe"
            // and always returns a 360x640 PNG coloured from the path.
            type = "image/png";
        } else if (path.startsWith("/media/up/")) {
            String key = path.substring("/media/up/".length());
            synchronized (s) {
                body = s.uploads.get(key);
                type = s.uploadTypes.get(key);
            }
            if (body == null) {
                notFound(ex);
                return;
            }
        } else if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".gif")) {
            int[] wh = size(path, 200, 200);
            body = png(path, wh[0], wh[1]);
            type = "image/png";
        } else if (path.endsWith(".mp4")) {
            body = mp4(size(path, 360, 640), 8);
            type = "video/mp4";
        } else if (path.endsWith(".wav")) {
            body = wav(3);
            type = "audio/wav";
        } else if (path.endsWith(".apk")) {
            body = apk();
            type = "application/vnd.android.package-archive";
        } else {
            notFound(ex);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        // "?nolength" sends the file chunked, without a Content-Length (a download of unknown size)
        boolean noLength = query != null && query.contains("nolength");
        ex.sendResponseHeaders(200, noLength ? 0 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        byte[] b = "not found".getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(404, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** "name_WxH.png" gives its size; else the default. */
    static int[] size(String path, int w, int h) {
        Matcher m = SIZE.matcher(path);
        int[] wh = {w, h};
        while (m.find()) {
            wh[0] = Math.max(1, Integer.parseInt(m.group(1)));
            wh[1] = Math.max(1, Integer.parseInt(m.group(2)));
        }
        return wh;
    }

    /** The page for an h5 path: its title, and the post's text for /h5/article.html?id=. */
    private String page(String path, String query) {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        String title = name.replace('_', ' ');
        title = title.isEmpty() ? "Page" : Character.toUpperCase(title.charAt(0)) + title.substring(1);
        String text = "";
        if (name.equals("article") && query != null && query.startsWith("id=")) {
            synchronized (s) {
                try {
                    Store.Post p = s.posts.get(Long.parseLong(query.substring(3).split("&")[0]));
                    if (p != null && !p.deleted) {
                        title = p.title == null || p.title.isEmpty() ? "Post " + p.id : p.title;
                        text = p.text == null ? "" : p.text;
                    }
                } catch (NumberFormatException ignored) {
                    // plain page
                }
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Views.escape(title)
                + "</title></head><body><h1>" + Views.escape(title) + "</h1><p>" + Views.escape(text)
                + "</p></body></html>";
    }

    // ------------------------------------------------------------------ upload (qiniu form upload shape)

    /** An upload token in qiniu's form (access key : signature : base64 policy); the kind is in the policy. */
    static String uploadToken(Store s, String kind) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "lanvarix-" + kind);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        policy.addProperty("kind", kind);
        policy.addProperty("nonce", s.randomToken(6));
        String p = Base64.getUrlEncoder().encodeToString(BackendServer.GSON.toJson(policy).getBytes(StandardCharsets.UTF_8));
        // Qiniu's upload tokens carry an HMAC-SHA1 signature of the encoded policy as the middle
        // part, whereas this stub puts a random token there, so nothing can check the token from
        // its text and upload accepts it only by finding it in issuedUploadTokens.
        return "standinak:" + s.randomToken(10) + ":" + p;
    }

    /** The zone query of the qiniu SDK's AutoZone (/v2/query): every upload host is this server. */
    JsonObject zone(String hostPort) {
        JsonObject up = new JsonObject();
        for (String tag : new String[] {"acc", "src", "old_acc", "old_src"}) {
            JsonObject t = new JsonObject();
            JsonArray main = new JsonArray();
            main.add(hostPort);
            t.add("main", main);
            t.add("backup", new JsonArray());
            up.add(tag, t);
        }
        JsonObject o = new JsonObject();
        o.addProperty("ttl", 86400);
        o.add("up", up);
        return o;
    }

    /** Form upload: fields token, key (optional), file. Answers the returnBody the app's uploader reads. */
    JsonObject upload(Req r) {
        String token = r.param("token");
        byte[] file = r.files.get("file");
        String kind;
        synchronized (s) {
            kind = s.issuedUploadTokens.get(token);
        }
        JsonObject o = new JsonObject();
        // Qiniu refuses a token whose policy deadline has passed, whereas upload here never reads
        // the deadline, so any token found in issuedUploadTokens is accepted however old it is.
        if (kind == null) {
            o.addProperty("error", "invalid upload token");
            return o;
        }
        if (file == null) {
            o.addProperty("error", "file is missing");
            return o;
        }
        String key = r.param("key");
        String fileName = r.fileNames.getOrDefault("file", "");
        if (key.isEmpty()) {
            String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
            // Qiniu names an upload sent without a key after the file's content hash, whereas this
            // stub builds the key from the token's kind, a new id and the extension of the sent
            // file name.
            key = kind + "-" + s.newId() + ext;
        }
        String contentType;
        o.addProperty("key", key);
        // Qiniu's hash is an etag computed from the file's bytes, so the same file always gets the
        // same hash, whereas this stub returns a new random token for every upload.
        o.addProperty("hash", s.randomToken(14));
        o.addProperty("fileSize", file.length);
        if (kind.equals("image")) {
            int[] info = imageInfo(file);
            String format = info[2] == 1 ? "png" : info[2] == 2 ? "jpeg" : info[2] == 3 ? "gif" : "unknown";
            o.addProperty("imageFormat", format);
            o.addProperty("imageWidth", info[0]);
            o.addProperty("imageHeight", info[1]);
            contentType = "image/" + format;
        } else if (kind.equals("video")) {
            double[] info = mp4Info(file);
            o.addProperty("videoDuration", info[0]);
            o.addProperty("videoWidth", (int) info[1]);
            o.addProperty("videoHeight", (int) info[2]);
            o.addProperty("videoBitRate", info[0] > 0 ? (int) (file.length * 8 / info[0]) : 0);
            contentType = "video/mp4";
        } else {
            double[] info = wavInfo(file);
            o.addProperty("audioDuration", info[0]);
            o.addProperty("audioCodecName", info[1] > 0 ? "pcm_s16le" : "unknown");
            o.addProperty("audioBitRate", (int) info[1]);
            contentType = "audio/wav";
        }
        synchronized (s) {
            s.uploads.put(key, file);
            s.uploadTypes.put(key, contentType);
        }
        return o;
    }

    /** width, height, format (1 png, 2 jpeg, 3 gif, 0 unknown). */
    static int[] imageInfo(byte[] b) {
        if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.BIG_ENDIAN);
            return new int[] {bb.getInt(16), bb.getInt(20), 1};
        }
        if (b.length > 10 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return new int[] {(b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8, 3};
        }
        if (b.length > 4 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
            int i = 2;
            while (i + 9 < b.length) {
                if ((b[i] & 0xff) != 0xFF) {
                    i++;
                    continue;
                }
                int marker = b[i + 1] & 0xff;
                int len = (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
                if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                    int h = (b[i + 5] & 0xff) << 8 | (b[i + 6] & 0xff);
                    int w = (b[i + 7] & 0xff) << 8 | (b[i + 8] & 0xff);
                    return new int[] {w, h, 2};
                }
                i += 2 + len;
            }
            return new int[] {0, 0, 2};
        }
        return new int[] {0, 0, 0};
    }

    /** duration (s), width, height of an MP4, from its mvhd and tkhd boxes (0 where absent). */
    static double[] mp4Info(byte[] b) {
        double[] out = {0, 0, 0};
        walk(b, 0, b.length, out);
        return out;
    }

    private static void walk(byte[] b, int from, int to, double[] out) {
        int i = from;
        while (i + 8 <= to) {
            long size = ByteBuffer.wrap(b, i, 4).getInt() & 0xffffffffL;
            String type = new String(b, i + 4, 4, StandardCharsets.ISO_8859_1);
            if (size < 8 || i + size > to) return;
            int end = (int) (i + size);
            if (type.equals("moov") || type.equals("trak")) {
                walk(b, i + 8, end, out);
            } else if (type.equals("mvhd") && i + 28 <= end) {
                int version = b[i + 8];
                ByteBuffer bb = ByteBuffer.wrap(b);
                if (version == 0) {
                    long scale = bb.getInt(i + 20) & 0xffffffffL;
                    long dur = bb.getInt(i + 24) & 0xffffffffL;
                    if (scale > 0) out[0] = dur / (double) scale;
                }
            } else if (type.equals("tkhd") && end - i >= 92) {
                ByteBuffer bb = ByteBuffer.wrap(b);
                int w = bb.getInt(end - 8) >>> 16;
                int h = bb.getInt(end - 4) >>> 16;
                if (w > 0 && out[1] == 0) {
                    out[1] = w;
                    out[2] = h;
                }
            }
            i = end;
        }
    }

    /** duration (s), bit rate of a PCM WAV. */
    static double[] wavInfo(byte[] b) {
        if (b.length < 44 || b[0] != 'R' || b[1] != 'I' || b[2] != 'F' || b[3] != 'F') return new double[] {0, 0};
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = bb.getInt(28);
        int dataSize = b.length - 44;
        return new double[] {byteRate > 0 ? dataSize / (double) byteRate : 0, byteRate * 8.0};
    }

    // ------------------------------------------------------------------ files made in code

    /** A PNG of the given size: a solid colour from the name, with a lighter band across the middle. */
    static byte[] png(String name, int w, int h) {
        int hash = name.hashCode();
        int r = 60 + (hash & 0x7f), g = 60 + ((hash >> 8) & 0x7f), bl = 60 + ((hash >> 16) & 0x7f);
        w = Math.min(w, 2000);
        h = Math.min(h, 4000);
        byte[] raw = new byte[h * (1 + w * 3)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0;
            boolean band = y > h / 3 && y < 2 * h / 3;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (band ? (r + 255) / 2 : r);
                raw[p++] = (byte) (band ? (g + 255) / 2 : g);
                raw[p++] = (byte) (band ? (bl + 255) / 2 : bl);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13);
        ihdr.putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        ByteBuffer len = ByteBuffer.allocate(4).putInt(data.length);
        out.writeBytes(len.array());
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A silent 16-bit mono 8 kHz PCM WAV of the given seconds. */
    static byte[] wav(int seconds) {
        int rate = 8000;
        int dataSize = rate * 2 * seconds;
        ByteBuffer bb = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + dataSize).put("WAVE".getBytes(StandardCharsets.ISO_8859_1));
        bb.put("fmt ".getBytes(StandardCharsets.ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        bb.put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(dataSize);
        return bb.array();
    }

    /** A tiny ISO-BMFF file (ftyp, moov with mvhd and one video track header, empty mdat). */
    static byte[] mp4(int[] wh, int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer ftyp = ByteBuffer.allocate(24);
        ftyp.putInt(24).put("ftyp".getBytes(StandardCharsets.ISO_8859_1)).put("isom".getBytes(StandardCharsets.ISO_8859_1))
                .putInt(512).put("isom".getBytes(StandardCharsets.ISO_8859_1)).put("mp41".getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(ftyp.array());

        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(seconds * 1000).putInt(0x00010000).putShort((short) 0x0100).putShort((short) 0)
                .putInt(0).putInt(0);
        putMatrix(mvhd);
        for (int i = 0; i < 6; i++) mvhd.putInt(0);
        mvhd.putInt(2);

        ByteBuffer tkhd = ByteBuffer.allocate(92);
        tkhd.putInt(92).put("tkhd".getBytes(StandardCharsets.ISO_8859_1)).putInt(3).putInt(0).putInt(0)
                .putInt(1).putInt(0).putInt(seconds * 1000).putInt(0).putInt(0).putShort((short) 0).putShort((short) 0)
                .putShort((short) 0).putShort((short) 0);
        putMatrix(tkhd);
        tkhd.putInt(wh[0] << 16).putInt(wh[1] << 16);
        ByteBuffer trak = ByteBuffer.allocate(8 + 92);
        trak.putInt(100).put("trak".getBytes(StandardCharsets.ISO_8859_1)).put(tkhd.array());

        int moovSize = 8 + 108 + 100;
        ByteBuffer moov = ByteBuffer.allocate(moovSize);
        moov.putInt(moovSize).put("moov".getBytes(StandardCharsets.ISO_8859_1)).put(mvhd.array()).put(trak.array());
        out.writeBytes(moov.array());
        out.writeBytes(ByteBuffer.allocate(8).putInt(8).put("mdat".getBytes(StandardCharsets.ISO_8859_1)).array());
        return out.toByteArray();
    }

    private static void putMatrix(ByteBuffer b) {
        b.putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
    }

    /** A small APK-shaped zip (what DownloadService fetches). */
    static byte[] apk() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write("<manifest package=\"com.lanvarix.android\"/>".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(new byte[4096]);
                zip.closeEntry();
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
