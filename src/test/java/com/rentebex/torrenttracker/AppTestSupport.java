package com.rentebex.torrenttracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: waiting for the app's background loads, finding views on a screen, the
 * settings, and a proxy server that fails. Tests that load extend it.
 */
public class AppTestSupport {

    @Before
    public void serverIsUp() {
        waitForServer();
    }

    @After
    public void mendProxy() {
        mendProxyServer();
    }

    /** A screen to be started with one extra, not yet created. */
    public static <T extends Activity> ActivityController<T> build(Class<T> type, String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra(extra, value);
        return Robolectric.buildActivity(type, intent);
    }

    /** Starts a screen with one extra after it was asked to finish, so its load starts on a finishing screen. */
    public static <T extends Activity> T startFinishing(Class<T> type, String extra, String value) {
        ActivityController<T> controller = build(type, extra, value);
        controller.get().finish();
        return controller.setup().get();
    }

    /** Idles the main looper until the condition holds; background loads run on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits for the stand-in server that the build starts. */
    public static void waitForServer() {
        waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", 8089)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** The first view on the screen, depth first, that is wanted. */
    public static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    public static View findText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The history an activity keeps with getPreferences, named by its local class name. */
    public static SharedPreferences history(String localClassName) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(localClassName, 0);
    }

    private static final ProxySelector DEFAULT_SELECTOR = ProxySelector.getDefault();
    private static HttpServer brokenProxy;

    /** From now on the app's proxy server answers every request with 502 Bad Gateway. */
    public static void breakProxyServer() throws IOException {
        brokenProxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        brokenProxy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        });
        brokenProxy.start();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "127.0.0.1".equals(uri.getHost())
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, brokenProxy.getAddress()))
                        : DEFAULT_SELECTOR.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    public static void mendProxyServer() {
        if (brokenProxy != null) {
            ProxySelector.setDefault(DEFAULT_SELECTOR);
            brokenProxy.stop(0);
            brokenProxy = null;
        }
    }

}
