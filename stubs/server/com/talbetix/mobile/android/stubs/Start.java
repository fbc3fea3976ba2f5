/*
 * The start: runs the app in Robolectric (its host here) as the phone would. It starts the stand-in
 * data server over a folder (-Ddata=..., served as it is; by default a copy of stubs/data in target/data
 * with its guides moved to the current programme day), launches SplashScreenActivity, does the
 * host's part of binding MediaPlayerService, lets the app reach TVActivity, prints what the TV screen
 * holds and saves a PNG of the window as target/start.png.
 *   mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Ddata=folder]
 */
package com.talbetix.mobile.android.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.mobile.android.engine.ChannelManager;
import com.talbetix.mobile.android.engine.MediaPlayerService;
import com.talbetix.mobile.android.lrt.R;
import com.talbetix.mobile.android.ui.IPTVApplication;
import com.talbetix.mobile.android.ui.activities.SplashScreenActivity;
import com.talbetix.mobile.android.ui.activities.TVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The service the host bound for the app. */
    public static MediaPlayerService service;
    /** The TV screen's controller, for the tests that re-create or destroy the screen. */
    public static ActivityController<TVActivity> tvScreen;

    @Test
    public void start() throws Exception {
        String data = System.getProperty("data");
        DataServer.start(data != null ? new File(data) : movedToToday(Paths.get("stubs/data")));
        TVActivity tv = awaitTvScreen(launch());
        if (tv == null) {
            System.out.println("The TV screen did not open: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        ChannelManager channelManager = ((IPTVApplication) tv.getApplication()).getChannelManager();
        System.out.println("Channel: " + channelManager.getCurrentChannel().getName());
        System.out.println("Stream: " + shadowOf(service.getVideoView()).getVideoURIString());
        ListView list = (ListView) tv.findViewById(R.id.channel_list);
        System.out.println("Channel list:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(" " + texts(list.getAdapter().getView(i, null, list)));
        }
        View window = tv.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Copies the sample folder to target/data with its guide days, 20261217 and 20261218, moved to
     * the programme day that holds now (it begins at 06:00) and the day after it.
     */
    private static File movedToToday(Path folder) throws IOException {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.HOUR_OF_DAY, -6);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String first = format.format(day.getTime());
        day.add(Calendar.DATE, 1);
        String second = format.format(day.getTime());
        Path target = Paths.get("target/data");
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path copy = target.resolve(folder.relativize(file).toString());
                Files.createDirectories(copy.getParent());
                String text = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                text = text.replace("20261217", first).replace("20261218", second);
                Files.write(copy, text.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return target.toFile();
    }

    /** Binds the real MediaPlayerService for the app, as the host would, and launches the splash. */
    public static SplashScreenActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(MediaPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaPlayerService.class),
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** Opens the activity the splash starts once the channels are loaded; null if it starts none. */
    public static TVActivity awaitTvScreen(SplashScreenActivity splash) {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        if (next[0] == null) {
            return null;
        }
        tvScreen = Robolectric.buildActivity(TVActivity.class, next[0]).setup();
        TVActivity tv = tvScreen.get();
        shadowOf(Looper.getMainLooper()).idle();
        return tv;
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
