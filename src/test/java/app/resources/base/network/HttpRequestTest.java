/*
 * Robolectric tests that drive HttpRequest and ApiRequests against a local BackendServer. Each
 * test logs in a seeded user and fires a request, then polls with Waits.await until an
 * asynchronous result lands. It then checks what the server store logged or what a listener
 * received. Together they cover the session and common parameters sent on every request, a
 * non-zero result code passed to the success listener, a transport failure routed to the error
 * listener, and an expired session triggering the logout handler and its FinishEvent.
 */
package app.resources.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alronor.android.bean.UserBean;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Waits;
import com.alronor.base.application.BaseApplication;
import com.alronor.base.event.FinishEvent;
import com.alronor.base.model.ContentModel;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.Store;

/**
 * Requests made through HttpRequest reach the backend stand-in with the application's common
 * parameters and come back parsed; the error paths the callers rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private BackendServer server;
    /**
     * Set by onFinish when a FinishEvent is posted. Only the session test registers this object on
     * the EventBus, so in the other tests it stays null.
     */
    private FinishEvent finishEvent;

    @Before
    public void setUp() {
        Clicks.enable();
        server = Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop(server);
        // Runs after every test, including those that never registered. The default bus is
        // process-wide, so a registration left behind would keep delivering events to a finished
        // test instance.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFinish(FinishEvent event) {
        finishEvent = event;
    }

    @Test
    public void requestCarriesCommonParamsAndTokenAndIsParsed() throws Exception {
        // The stored nickname differs from the one the server returns. The await below can
        // therefore only pass once the refreshed profile has been parsed and saved.
        Backend.logIn("10001", "stale name", "tok-alice-0001", "salt-alice");
        ApiRequests.refreshUserProfile();
        Waits.await(new Waits.Condition() {
            @Override
            public boolean met() {
                return "Alice".equals(AppPreferences.getUserProfile().user.nickname);
            }
        });
        assertEquals("Alice", AppPreferences.getUserProfile().user.nickname);

        // The store logs requests by path; a single user/get entry shows the refresh sent one
        // request.
        List<Store.LoggedRequest> requests = server.store().requests("user/get");
        assertEquals(1, requests.size());
        Map<String, String> params = requests.get(0).params;
        assertEquals("10001", requests.get(0).userId);
        // token, uid and id come from the logged-in session. f, osv, v, t, guid and s are common
        // parameters expected on every request; those whose value varies per run are checked only
        // for presence or prefix.
        assertEquals("tok-alice-0001", params.get("token"));
        assertEquals("10001", params.get("uid"));
        assertEquals("10001", params.get("id"));
        assertEquals("Android", params.get("f"));
        assertTrue(params.get("osv"), params.get("osv").startsWith("android"));
        assertNotNull(params.get("v"));
        assertNotNull(params.get("t"));
        assertNotNull(params.get("guid"));
        assertNotNull(params.get("s"));
    }

    @Test
    public void nonZeroCodeComesWithItsMessage() throws Exception {
        Backend.logIn("10001", "Alice", "tok-alice-0001", "salt-alice");
        // A one-element array lets the anonymous listener hand its result to the test thread,
        // because captured locals must be effectively final.
        final ContentModel<UserBean>[] answer = new ContentModel[1];
        HttpRequest<ContentModel<UserBean>> request = new HttpRequest<>();
        // The URL keeps a fixed host. The transport test shows that the address actually contacted
        // comes from BaseApplication.BACKEND_PROPERTY rather than from this host.
        request.setUrl("http://api.app.example/huotui/user/get");
        request.addParam("id", "no-such-user");
        // The anonymous TypeToken subclass keeps the full generic type ContentModel<UserBean> at
        // run time, so Gson can parse the data field as UserBean.
        request.setType(new TypeToken<ContentModel<UserBean>>() {
        }.getType());
        request.setListener(new Response.Listener<ContentModel<UserBean>>() {
            @Override
            public void onResponse(ContentModel<UserBean> response) {
                answer[0] = response;
            }
        });
        request.send();
        Waits.await(new Waits.Condition() {
            @Override
            public boolean met() {
                return answer[0] != null;
            }
        });
        // No error listener is set. An application-level failure still arrives at the success
        // listener, shown only by a non-zero code, a non-empty message and null data.
        assertNotNull(answer[0]);
        assertTrue(answer[0].getCode() != 0);
        assertFalse(answer[0].getMessage() == null || answer[0].getMessage().isEmpty());
        assertNull(answer[0].getData());
    }

    @Test
    public void failedTransportGoesToTheErrorListener() throws Exception {
        // Binding port 0 takes a free port from the OS. Closing the socket at once leaves a port
        // nothing listens on, so a connection to it is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        // Points the application's backend at the dead port; the URL below contributes only its
        // path.
        System.setProperty(BaseApplication.BACKEND_PROPERTY, "http://127.0.0.1:" + closedPort);
        // Both listeners write to the same slot, so the type of the first value to land tells
        // which path was taken.
        final Object[] result = new Object[1];
        HttpRequest<ContentModel<UserBean>> request = new HttpRequest<>();
        request.setUrl("http://api.app.example/huotui/anon/task/read/award");
        request.setType(new TypeToken<ContentModel<UserBean>>() {
        }.getType());
        request.setListener(new Response.Listener<ContentModel<UserBean>>() {
            @Override
            public void onResponse(ContentModel<UserBean> response) {
                result[0] = response;
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result[0] = error;
            }
        });
        request.send();
        Waits.await(new Waits.Condition() {
            @Override
            public boolean met() {
                return result[0] != null;
            }
        });
        // Using the value itself as the failure message shows what arrived instead, for example a
        // parsed ContentModel.
        assertTrue(String.valueOf(result[0]), result[0] instanceof VolleyError);
    }

    @Test
    public void invalidSessionGoesToTheHandler() throws Exception {
        // Registered before the request so the FinishEvent posted when the session ends is not
        // missed.
        EventBus.getDefault().register(this);
        // Logs in with a token the server rejects as an invalid session.
        Backend.logIn("10001", "Alice", "tok-expired", "salt-alice");
        ApiRequests.refreshMessageDot();
        Waits.await(new Waits.Condition() {
            @Override
            public boolean met() {
                // The wait ends when the server logs a feed/first request, which the session
                // handler sends after ending the session. The event and the logout are checked
                // only after that.
                return !server.store().requests("feed/first").isEmpty();
            }
        });
        assertNotNull(finishEvent);
        assertEquals("TERMINATE", finishEvent.getValue());
        // Handling the invalid session also clears the login state.
        assertFalse(AppPreferences.isLoggedIn());
        // The handler asks for the first feed of the user whose session ended.
        assertEquals("10001", server.store().requests("feed/first").get(0).params.get("userId"));
    }
}
