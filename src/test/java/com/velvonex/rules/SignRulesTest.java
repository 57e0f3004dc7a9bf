package com.velvonex.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.velvonex.SdkTestBase;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.ServiceInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The request sign and what the server's refusal of it does to init. */
public class SignRulesTest extends SdkTestBase {

    @Test
    public void signIsOrderFreeSkipsObjectsNullsAndSignAndFollowsTheAppKey() throws Exception {
        initSdk(new Result<>());
        Map<String, Object> plain = new HashMap<>();
        plain.put("b", "x");
        plain.put("a", 1);
        plain.put("c", true);
        Map<String, Object> noisy = new LinkedHashMap<>();
        noisy.put("sign", "old");
        noisy.put("c", true);
        noisy.put("extra_data", Collections.singletonMap("d", "1"));
        noisy.put("b", "x");
        noisy.put("n", null);
        noisy.put("a", 1);
        // Keys are sorted and joined as k=v& before key=<app key>; true and 1 appear as their
        // plain text.
        assertEquals(md5("a=1&b=x&c=true&key=test_app_key"), ServiceInfo.getSign(plain));
        // The sign entry, the nested map and the null value add nothing, and insertion order does
        // not matter.
        assertEquals(ServiceInfo.getSign(plain), ServiceInfo.getSign(noisy));

        // appKey is private, so reflection swaps it; the finally block restores test_app_key so
        // later signs use it again.
        Field key = SdkInfo.class.getDeclaredField("appKey");
        key.setAccessible(true);
        key.set(SdkInfo.getInstance(), "other");
        try {
            assertEquals(md5("a=1&b=x&c=true&key=other"), ServiceInfo.getSign(plain));
        } finally {
            key.set(SdkInfo.getInstance(), "test_app_key");
        }
    }

    /** Issue 5: init reports failure when the stand-in refuses the sign. */
    @Test
    public void initFailsWhenTheServerRefusesTheSign() {
        // The server now checks with another key, so every signed request is refused with 签名错误.
        server.setAppKey("other");
        Result<Object> init = initSdk(new Result<>());
        assertEquals("签名错误", init.failure);
        // The refused activate records nothing.
        assertTrue(server.activations().isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("初始化失败,退出游戏", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Lowercase hex of the md5 of the UTF-8 bytes, the form getSign is compared against.
     */
    private static String md5(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }
}
