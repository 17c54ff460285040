/*
 * Exercises the app's request class directly against three server situations: a normal answer
 * parsed into a model, nothing listening on the port, and a refused token. Each test builds an
 * ApiRequest with the shared callback, which stores either the parsed response or the error status
 * in a field. await then idles until one of the two is set, and the asserts read those fields. The
 * request manager comes from the application object after the backend is reset.
 */
package com.elvirel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvirel.Model.Main.ResponseUpdate;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.TestSupport;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.backend.BackendServer;
import com.elvirel.listeners.ApiCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private RequestManager requestManager;
    /**
     * Set by onSuccess; it stays null otherwise, and await stops at the first of this or failure.
     */
    private Object answer;
    private CommonUtils.ResultStatus failure;

    /**
     * JUnit makes a new test instance for each test method, so this callback and the fields it
     * writes start fresh, with null values, in every test.
     */
    private final ApiCallback callback = new ApiCallback() {
        @Override
        public void onSuccess(Object response) {
            answer = response;
        }

        @Override
        public void onError(CommonUtils.ResultStatus status) {
            failure = status;
        }
    };

    @Before
    public void setUp() {
        BackendServer.startDefault().reset();
        requestManager = ((ElvirelApplication) RuntimeEnvironment.getApplication()).getCacheDatabase();
    }

    private void await() throws InterruptedException {
        // Stops as soon as either field is set, up to ten seconds; success and failure are told
        // apart only by the asserts that follow.
        TestSupport.idleUntil(() -> answer != null || failure != null, 10_000);
    }

    @Test
    public void postIsAnsweredAndParsedIntoTheModel() throws Exception {
        // Relative path, an empty second argument where the auth test passes a bad token, and a
        // JSON body; the answer must parse into a ResponseUpdate with status 0.
        new ApiRequest("api/GetForceUpdateDetails", "", "{\"DeviceType\":1}", requestManager, "test", ResponseUpdate.class, callback);
        await();
        assertNull(failure);
        assertEquals(0, ((ResponseUpdate) answer).getStatus());
    }

    @Test
    public void noServerListeningIsAConnectionError() throws Exception {
        int freePort;
        // Port 0 lets the system pick a free port; closing the socket at once leaves a port with
        // nothing listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        // This constructor takes an absolute URL and no token or body.
        new ApiRequest("http://127.0.0.1:" + freePort + "/api/search", requestManager, "test", ResponseUpdate.class, callback);
        await();
        assertEquals(CommonUtils.ResultStatus.CONNECTION, failure);
    }

    @Test
    public void unauthorisedIsAnAuthError() throws Exception {
        // A token the server does not accept must map to AUTH_ERROR rather than to the connection
        // status.
        new ApiRequest("api/UserTrips", "not-a-token", "{\"StartLimit\":0}", requestManager, "test", ResponseUpdate.class, callback);
        await();
        assertEquals(CommonUtils.ResultStatus.AUTH_ERROR, failure);
    }
}
