/*
 * Plain JUnit test of BackendServer alone, without Android. It posts form-encoded bodies over
 * HttpURLConnection to the same endpoints under different path prefixes, and checks that a comment
 * saved under one prefix is seen under the others. It also checks that a stale token is refused
 * with code 401 under the api prefix but accepted under the anon prefix.
 */
package backend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The app calls one endpoint under several hosts and prefixes; they must reach one handler and one state. */
public class BackendRoutingTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // Port 0 lets the server take any free port; baseUrl() then reports the one it got.
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends the form as the POST body and parses the reply as a JSON object. getInputStream throws
     * IOException on an HTTP error status, so the application's own errors, such as 401, must
     * travel in the JSON code field for the checks below to read them.
     */
    private JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // InputStream.readAllBytes needs Java 9 or later; this class runs on the plain JVM,
            // not under Robolectric.
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void prefixedVariantsShareOneHandlerAndBadTokenIsSessionInvalid() throws Exception {
        String alice = "uid=10001&token=tok-alice-0001";
        JsonObject saved = post("/app/comment/save", alice + "&articleId=1001&comment=routed&isAnon=0");
        assertEquals(0, saved.get("code").getAsInt());
        // The id returned by save is then matched against the first comment listed under a
        // different prefix, showing both prefixes share one store.
        String id = saved.get("data").getAsString();

        JsonObject list = post("/huotui/anon/comment/list", "articleId=1001&page=0&size=10");
        JsonObject first = list.getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals(id, first.get("commentId").getAsString());

        JsonObject detail = post("/app/anon/feed/article/pk/detail", "articleId=1001");
        // A third prefix sees a comment count of 3 for article 1001, which includes the comment
        // just saved.
        assertEquals(3, detail.getAsJsonObject("data").get("commentCount").getAsInt());

        // Same token and endpoint, differing only in the api versus anon segment: the api route
        // checks the token and answers 401, while the anon route ignores it and answers 0.
        assertEquals(401, post("/huotui/api/author/info", "uid=10001&token=stale&userId=10002").get("code").getAsInt());
        assertEquals(0, post("/huotui/anon/author/info", "uid=10001&token=stale&userId=10002").get("code").getAsInt());
    }
}
