package com.elvirel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvirel.Services.auth.AuthService;
import com.elvirel.TestSupport;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.backend.BackendServer;
import com.elvirel.listeners.ResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    private ElvirelApplication app;
    private CommonUtils.ResultStatus status;
    private String message;

    private final ResultListener listener = new ResultListener() {
        @Override
        public void onResult(CommonUtils.ResultStatus resultStatus, int code, String tag, Object data) {
            status = resultStatus;
            message = tag;
        }
    };

    @Before
    public void setUp() {
        BackendServer.startDefault().reset();
        app = (ElvirelApplication) RuntimeEnvironment.getApplication();
    }

    private AuthService service() {
        return new AuthService(app, app.getPreferences(), app.getCacheDatabase(), listener, app.getDatabase());
    }

    @Test
    public void guestLoginStoresADemoSessionWithAToken() throws Exception {
        service().login("", "", true, false);
        TestSupport.idleUntil(() -> status != null, 10_000);

        AppPreferences preferences = app.getPreferences();
        assertEquals(CommonUtils.ResultStatus.SUCCESS, status);
        assertTrue(preferences.isDemoLoggedIn());
        assertFalse(preferences.isUserLoggedIn());
        assertFalse(preferences.getUserAuthToken().isEmpty());
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessageAndLogsNobodyIn() throws Exception {
        service().loginWithPassword("traveller@mail.example", "wrong-password", false, false);
        TestSupport.idleUntil(() -> status != null, 10_000);

        assertEquals(CommonUtils.ResultStatus.FAILED, status);
        assertEquals("Invalid username or password", message);
        assertFalse(app.getPreferences().isUserLoggedIn());
    }
}
