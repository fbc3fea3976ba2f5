/*
 * Builds a data folder by copying the sample tree, then overwrites the TV and radio guides with
 * five generated shows per channel starting at the current programme day. All of it is served
 * through one MockWebServer shared by the tests. The first serve starts that server, and later
 * calls only point its dispatcher at the new folder. dayStart and currentSlot let tests work out
 * which generated titles are current and next, and idle drains the main looper after UI actions.
 */
package com.talbetix.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talbetix.mobile.android.stubs.DataServer;
import com.talbetix.mobile.android.stubs.Start;
import com.talbetix.mobile.android.ui.activities.TVActivity;


import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.stream.Stream;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Runs the app as the phone would, against the stand-in data server: sample channel list and radio
 * text from stubs/data, TV and radio guides made for today's programme day (06:00 to 06:00).
 */
public class AppRunner {

    /** Show titles of each channel's day, one per slot: 06-12, 12-18, 18-24, 00-06, then tomorrow's 06-12. */
    public static final String[] SLOTS = {"Rytas", "Diena", "Vakaras", "Naktis", "Rytoj"};
    /**
     * Guide channel names, written into the TV guide and the radio guide respectively, each with
     * the same five slots.
     */
    private static final String[] TV = {"LTV1", "LTV2", "WORLD"};
    private static final String[] RADIO = {"LR", "Klasika", "Opus"};

    /**
     * Started by the first serve call and reused by every later one.
     */
    private static MockWebServer server;

    /** Serves the sample data with today's guides from a new folder; webEnabled and geoBlocked go on every show. */
    public static File serve(boolean webEnabled, boolean geoBlocked) throws IOException {
        Path folder = Files.createTempDirectory("data");
        Path sample = new File("stubs/data").toPath();
        // Files.walk lists a directory before its contents, so each target directory exists before
        // any file is copied into it.
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = folder.resolve(sample.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Both generated guides replace the sample copies, with the given flags applied to every
        // show.
        write(folder.resolve("media/RDS/LTV2.XML"), guide(TV, webEnabled, geoBlocked));
        write(folder.resolve("media/RDS/Radio/radio.xml"), guide(RADIO, webEnabled, geoBlocked));
        if (server == null) {
            server = DataServer.start(folder.toFile());
        } else {
            server.setDispatcher(DataServer.files(folder.toFile()));
        }
        return folder.toFile();
    }

    public static MockWebServer server() {
        return server;
    }

    /** The start of the slot that holds now (slot 3 runs to 05:59:59). */
    public static Calendar dayStart() {
        Calendar start = Calendar.getInstance();
        // Before 06:00 the programme day began yesterday, so at 03:00 the result is yesterday's
        // 06:00.
        if (start.get(Calendar.HOUR_OF_DAY) < 6) {
            start.add(Calendar.DATE, -1);
        }
        start.set(Calendar.HOUR_OF_DAY, 6);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    /** Index in SLOTS of the show on air now. */
    public static int currentSlot() {
        // Counts whole hours since the day start and divides them into six-hour slots: at 14:30, 8
        // hours have passed, giving slot 1. The result is at most 3, so SLOTS[slot + 1] always
        // exists.
        long hours = (System.currentTimeMillis() - dayStart().getTimeInMillis()) / 3600000;
        return (int) Math.min(hours / 6, 3);
    }

    private static String guide(String[] channels, boolean webEnabled, boolean geoBlocked) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (String channel : channels) {
            // Each channel starts again from the same day start and moves six hours forward per
            // slot.
            Calendar time = dayStart();
            for (int slot = 0; slot < SLOTS.length; slot++) {
                String start = format.format(time.getTime());
                time.add(Calendar.HOUR_OF_DAY, 6);
                // Slot 3 ends one second before 06:00 and that second is added back, so slot 4
                // still starts exactly at 06:00: slot 3 runs 00:00 to 05:59:59, slot 4 from 06:00
                // to 12:00. For other slots both adds are zero.
                time.add(Calendar.SECOND, slot == 3 ? -1 : 0);
                String stop = format.format(time.getTime());
                time.add(Calendar.SECOND, slot == 3 ? 1 : 0);
                // Titles read as the channel name, a space and the slot word, as in "LTV1 Diena"
                // for slot 1; tests rebuild these names to compare. The flags are written as
                // option 1 or 0.
                xml.append(String.format("<programme channel=\"%s\" start=\"%s\" stop=\"%s\"><title>%s %s</title>"
                                + "<desc>Apie %s</desc><webenabled option=\"%d\"/><geoblocking option=\"%d\"/></programme>\n",
                        channel, start, stop, channel, SLOTS[slot], SLOTS[slot], webEnabled ? 1 : 0, geoBlocked ? 1 : 0));
            }
        }
        return xml.append("</tv>\n").toString();
    }

    private static void write(Path file, String text) throws IOException {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    public static TVActivity start() {
        return Start.awaitTvScreen(Start.launch());
    }

    /**
     * Runs every task waiting on the main looper, such as work posted by a click or a fragment
     * change.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
