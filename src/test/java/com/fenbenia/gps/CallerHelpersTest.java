/*
 * Robolectric tests for helpers that other code calls: the multipart upload, image compression
 * through LubanHelper, and the JSON, string, span, Gson and request-body helpers. Uploads go
 * through StubServer, which is started as the HTTP proxy and records the parts it receives.
 * Replies are checked through the log lines LogPrinter writes under its tag, which ShadowLog
 * captures. Input files are written to the application's files directory.
 */
package com.fenbenia.gps;

import static com.fenbenia.gps.Helpers.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.fenbenia.gps.bean.LocalSettings;
import com.fenbenia.gps.bean.ProjectInfo;
import com.fenbenia.gps.bean.SpanInfo;
import com.fenbenia.gps.retrofit.ApiModule;
import com.fenbenia.gps.retrofit.uitl.RetrofitBodyHelper;
import com.fenbenia.gps.util.GsonUtil;
import com.fenbenia.gps.util.JSONFactory;
import com.fenbenia.gps.util.StringUtil;
import com.fenbenia.gps.util.image.LubanHelper;
import com.fenbenia.pub.logger.LogPrinter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Random;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CallerHelpersTest {

    /**
     * Counts captured log lines under LogPrinter.TAG that contain text. The count covers
     * everything logged earlier in the same test, so later asserts include earlier lines.
     */
    static long replies(String text) {
        return ShadowLog.getLogsForTag(LogPrinter.TAG).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void uploadSendsThreePartsAndLogsTheReply() throws Exception {
        // StubServer answers the upload and keeps the last upload's parts by name in lastUpload.
        StubServer server = StubServer.startAsProxy();
        // Five bytes are sent, and upload returns the string the stub replies with.
        assertEquals("asdfasdf", ApiModule.upload(new ProjectInfo(), new byte[]{1, 2, 3, 4, 5}));
        // lastUpload is still readable after stop, so the parts are checked once the server is
        // down.
        server.stop();
        assertEquals("{}", server.lastUpload.get("data"));
        // The file part is recorded as its file name and byte length, 5 here.
        assertEquals("图片名称,5", server.lastUpload.get("file"));
        assertEquals("1", server.lastUpload.get("linux"));
        // The stub's JSON reply reports three parts, matching data, file and linux, and upload
        // logs it once.
        assertEquals(1, replies("\"msg\":\"received 3 parts\""));

        // A one-byte upload returns null and logs no reply containing "received", so the count
        // below stays 1.
        assertNull(ApiModule.upload(new ProjectInfo(), new byte[]{1}));
        assertEquals(1, replies("received"));

        // A second server on a free port (port 0) that answers every request with status 500 and
        // no body (length −1).
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // The JVM's HTTP proxy properties point the upload's request at the failing server, and a
        // 500 reply must give null.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            assertNull(ApiModule.upload(new ProjectInfo(), new byte[]{1}));
        } finally {
            failing.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Runs LubanHelper on file and waits up to 20 s, pumping the main looper, for its callback.
     * Element 0 is the output file; element 1 is set to the input when an error is reported.
     * Element 0 is null on failure.
     */
    File[] compress(File file) throws Exception {
        File[] result = new File[2];
        LubanHelper.compressImageFile(RuntimeEnvironment.getApplication(), file, (out, e) -> {
            result[0] = out;
            result[1] = e == null ? null : file;
        });
        // Fails the test if neither an output nor an error arrives within 20 seconds.
        assertTrue(waitFor(() -> result[0] != null || result[1] != null, 20000));
        return result;
    }

    /**
     * Native graphics mode gives real bitmap pixels, encoding and decoding, which the compression
     * and size checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressionOfLargeSmallAndUnreadableFiles() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Seed 1 makes the noise image, and so its file size, the same on every run.
        Random random = new Random(1);
        int[] pixels = new int[1600 * 1200];
        // The OR sets alpha to 0xFF, so each pixel is opaque random noise and the PNG stays large.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt();
        File large = new File(dir, "large.png");
        try (FileOutputStream out = new FileOutputStream(large)) {
            Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 1600×1200 image comes back as a new, smaller file decoded at 800×600, half of each
        // side.
        File compressed = compress(large)[0];
        assertNotEquals(large, compressed);
        assertTrue(compressed.length() < large.length());
        Bitmap small = BitmapFactory.decodeFile(compressed.getPath());
        assertEquals(800, small.getWidth());
        assertEquals(600, small.getHeight());

        File tiny = new File(dir, "tiny.png");
        try (FileOutputStream out = new FileOutputStream(tiny)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 20×20 image is returned as the very same file, without compression.
        assertEquals(tiny, compress(tiny)[0]);

        // 200 KiB of random bytes under a .jpg name cannot be decoded, and neither can a missing
        // file, so both give a null output.
        File garbage = new File(dir, "garbage.jpg");
        byte[] bytes = new byte[200 * 1024];
        random.nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(garbage)) {
            out.write(bytes);
        }
        assertNull(compress(garbage)[0]);
        assertNull(compress(new File(dir, "missing.jpg"))[0]);
    }

    @Test
    public void jsonAndStringHelpers() throws Exception {
        // Broken or null input gives an empty JSON object or array instead of throwing.
        assertEquals(0, JSONFactory.safeParseJSONObject("{broken").length());
        assertEquals(0, JSONFactory.safeParseJSONObject(null).length());
        assertEquals(0, JSONFactory.safeParseJSONArray("[1,").length());
        assertEquals(2, JSONFactory.safeParseJSONObject("{\"a\":1,\"b\":[2]}").length());
        assertTrue(JSONFactory.isJSONArrayString("[1]"));
        // The string must begin with '[' exactly; a leading space makes the check false.
        assertFalse(JSONFactory.isJSONArrayString(" [1]"));
        assertEquals("[x, 2]", JSONFactory.jsonArrayToList(new JSONArray("[\"x\",2]")).toString());

        // "Hello" padded to width 10 gets five '*' characters on the chosen side. Width 3 is below
        // the length, so the text is returned unshortened.
        assertEquals("*****Hello", StringUtil.padLeft("Hello", 10, '*'));
        assertEquals("Hello*****", StringUtil.padRight("Hello", 10, '*'));
        assertEquals("Hello", StringUtil.padLeft("Hello", 3, '*'));
        UnderlineSpan span = new UnderlineSpan();
        // The span lands on offsets 2 to 4 of "abcdef", as given in the SpanInfo.
        SpannableString text = StringUtil.generateSpannableText("abcdef", new SpanInfo(span, 2, 4));
        assertEquals(2, text.getSpanStart(span));
        assertEquals(4, text.getSpanEnd(span));
        // A null SpanInfo array gives plain text with no spans at all.
        assertEquals(0, StringUtil.generateSpannableText("abc", (SpanInfo[]) null).getSpans(0, 3, Object.class).length);

        // The JSON lacks clickQueryAltitude, and LocalSettings has a no-argument constructor, so
        // Gson keeps the field initializer's true, which toJson then writes out.
        LocalSettings settings = (LocalSettings) GsonUtil.fromJson("{\"displayMode\":1}", LocalSettings.class);
        assertEquals("{\"displayMode\":1,\"clickQueryAltitude\":true}", GsonUtil.toJson(settings));

        // A text body is labelled text/plain in UTF-8.
        assertEquals("text/plain; charset=utf-8", RetrofitBodyHelper.toRequestBodyOfText("v").contentType().toString());
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[7]);
        }
        assertEquals("image/*", RetrofitBodyHelper.toRequestBodyOfImage(f).contentType().toString());
        assertEquals(7, RetrofitBodyHelper.toRequestBodyOfImage(f).contentLength());
    }
}
