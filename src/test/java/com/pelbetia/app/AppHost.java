package com.pelbetia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.squareup.picasso.PicassoProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part for the app under Robolectric: the stand-in server of stubs/ with the
 * JVM settings that point the app's hosts at it, the start from the launcher intent, and a main
 * looper kept going so that polling and downloads happen.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts stubs/server.py once for this JVM and points http, https and their trust at it.
     */
    public static synchronized void startStubs() throws Exception {
        if (System.getProperty("stubs.port") != null) return;
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File work = Files.createTempDirectory("stubs").toFile();
        Process server = new ProcessBuilder("python3", "stubs/server.py", "" + port, "stubs/data.json", work.getPath())
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (!"ready".equals(line)) throw new IllegalStateException("stubs/server.py: " + line);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        try (FileInputStream cert = new FileInputStream(new File(work, "cert.pem"))) {
            trust.setCertificateEntry("stubs", CertificateFactory.getInstance("X.509").generateCertificate(cert));
        }
        File store = new File(work, "trust.p12");
        try (FileOutputStream out = new FileOutputStream(store)) {
            trust.store(out, "stubs".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubs");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "" + port);
        }
        System.setProperty("stubs.port", "" + port);
    }

    /**
     * Launches the activity that the manifest's launcher intent names, as a device does.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws Exception {
        startStubs();
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<MainActivity> activity = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /**
     * Keeps the main looper going for the given real time.
     */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /**
     * Keeps the main looper going until the condition holds, 15 s at most.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            step();
        }
    }

    /**
     * Draws frames for about half a second, which the drawer needs to move.
     */
    public static void frames(View screen) {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            screen.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
