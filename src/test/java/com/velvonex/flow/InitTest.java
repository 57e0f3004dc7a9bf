/*
 * Checks SDK start-up. A successful init records one activation at the test server and starts
 * AnalysisService, after which login opens the one-key register screen filled with a server-issued
 * account and an eight-character password. Init with a null context reports its failure text
 * instead.
 */
package com.velvonex.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.velvonex.SdkTestBase;
import com.velvonex.core.UnionSDK;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.OneKeyRegisterActivity;
import com.velvonex.darkhorse_ui.service.AnalysisService;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initThenLoginOpensOneKeyRegisterWithTheServersAccount() {
        Result<Object> init = initSdk(new Result<>());
        assertTrue(init.succeeded);
        // Exactly one activation per init; the analysis service is the first service started.
        assertEquals(1, server.activations().size());
        assertEquals(AnalysisService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        login();
        OneKeyRegisterActivity register = open(OneKeyRegisterActivity.class);
        // The account text arrives asynchronously, so the test waits for it before checking the
        // "dl" prefix and the password length of 8.
        waitFor(() -> ((EditText) register.findViewById(R.id.darkhorse_etx_account)).length() > 0);
        String account = ((EditText) register.findViewById(R.id.darkhorse_etx_account)).getText().toString();
        assertTrue(account, account.startsWith("dl"));
        assertEquals(8, ((EditText) register.findViewById(R.id.darkhorse_etx_pwd)).length());
    }

    @Test
    public void initWithoutContextReportsFailure() {
        Result<Object> init = new Result<>();
        // The failure is asserted without waiting, so a null context must fail synchronously
        // through the callback with this exact message.
        UnionSDK.getInstance().init(null, init);
        assertEquals("UnionSDK init fail,context can not be null", init.failure);
    }
}
