package net.brivaria.kash5astore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GoogleApiAvailability;

import net.brivaria.storeserver.StoreServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against a fresh stand-in store server (stubs/server) on a loopback
 * port; MySingleton's setting points every request at it. Library traffic that is not for the
 * server goes to an unreachable loopback proxy, so nothing leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StoreServer server;
    protected MainActivity activity;
    /** The controller of the activity that launch() started. */
    protected ActivityController<MainActivity> controller;
    private final Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    /** Requests of the app's queue not yet answered on the main thread. */
    private final AtomicInteger pending = new AtomicInteger();
    private final RequestQueue.RequestEventListener counter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
        else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
    };

    /** MySingleton's one queue (private to the app) */
    private static RequestQueue queue() throws Exception {
        Field f = MySingleton.class.getDeclaredField("requestQueue");
        f.setAccessible(true);
        return (RequestQueue) f.get(MySingleton.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Before
    public void startServer() throws Exception {
        // play-services caches the manifest's gms version once; read it while the package manager is set up
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        server = StoreServer.start();
        System.setProperty("kash5astore.server", server.baseUrl());
        queue().addRequestEventListener(counter);
    }

    @After
    public void stopServer() throws Exception {
        queue().removeRequestEventListener(counter);
        System.clearProperty("kash5astore.server");
        server.stop();
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
    }

    /**
     * Starts MainActivity as the launcher does and waits until Home and the menu are filled; a user
     * who has not chosen a delivery location yet (pref set to 0 by the test) gets that step first.
     */
    protected MainActivity launch() {
        if (!prefs().contains("IS_DELIVERY_LOCATION_SAVED")) prefs().edit().putInt("IS_DELIVERY_LOCATION_SAVED", 1).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** The user leaves the app (another app comes on top) and comes back to the same screen. */
    protected void leaveAndReturn() {
        controller.pause().stop().restart().start().resume();
        idle();
    }

    /** Signs the stand-in server's customer in as a user does: the drawer's header, then the sign-in tab. */
    protected void signIn() {
        click(activity.findViewById(R.id.fl_drawer));
        click(activity.findViewById(R.id.ll_user_info_profile));
        ((EditText) activity.findViewById(R.id.et_username)).setText("customer@example.com");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret123");
        click(activity.findViewById(R.id.btn_login));
    }

    /** Opens a category from the drawer's menu, unfolding "Categories" when the name is not shown. */
    protected void openCategory(String name) {
        click(activity.findViewById(R.id.fl_drawer));
        View menu = activity.findViewById(R.id.menu_container);
        if (!shownTexts(menu).contains(name)) clickText(menu, "Categories");
        clickText(menu, name);
    }

    /** The user stops typing: the listing searches once the typing pause has passed. */
    protected void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        idle();
    }

    /** Runs the main looper until cond holds (Volley answers arrive on it), at most 10 s. */
    protected boolean pumpUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return cond.getAsBoolean();
    }

    /**
     * Lets queued requests and delayed posts finish: runs the looper (and a draw pass, which drives
     * scroll animations such as the drawer's slide) until no request of the app is under way and
     * two seconds of the app's time have passed without one.
     */
    protected void idle() {
        long end = System.currentTimeMillis() + 20_000;
        int quietSteps = 0;
        while (System.currentTimeMillis() < end && quietSteps < 10) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            if (activity != null) activity.getWindow().getDecorView().draw(new Canvas(frame));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quietSteps = pending.get() > 0 ? 0 : quietSteps + 1;
        }
    }

    /** The texts of the shown TextViews under v, in screen order. */
    protected static List<String> shownTexts(View v) {
        List<String> out = new ArrayList<>();
        if (!v.isShown()) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shownTexts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Clicks (as a tap would) the shown text under root: its nearest clickable view. */
    protected void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no shown \"" + text + "\" in " + shownTexts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * One call of the stand-in server's API as the app makes it: POST with a JSON body, or GET when json
     * is null; a bearer token when token isn't null. The answer's JSON ({"data": ...}) with the HTTP
     * status added under "status".
     */
    protected JSONObject api(String name, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + name).openConnection(Proxy.NO_PROXY);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (json != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).put("status", status);
        }
    }

    /**
     * A loopback server that gives every request this status and body, for replies the stand-in
     * server never gives; the app's server setting points at it. Once it is stopped, requests get
     * no answer.
     */
    protected HttpServer answerAll(int status, String body) throws Exception {
        HttpServer answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answering.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        answering.start();
        System.setProperty("kash5astore.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + answering.getAddress().getPort());
        return answering;
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    protected void click(View v) {
        v.performClick();
        idle();
    }
}
