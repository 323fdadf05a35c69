/*
 * Formats milliseconds as h:m:ss, or m:ss under an hour, padding only seconds; 3,725,000 ms gives
 * "1:2:05" and 65,000 gives "1:05".
 */
package com.peltenor.english.grammar.in.use.test.listen.helper;

public class TimeFormatter {

    public String formatDuration(long millis) {
        int hours = (int) (millis / (1000 * 60 * 60));
        int minutes = (int) (millis % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((millis % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        String duration = hours > 0 ? hours + ":" : "";
        duration += minutes + ":";
        duration += seconds < 10 ? "0" + seconds : "" + seconds;
        return duration;
    }
}
