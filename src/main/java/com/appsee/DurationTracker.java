/*
 * Adds up elapsed time over repeated start/stop pairs and reports the count and average in
 * milliseconds. It also carries two string helpers: one XORs characters and one returns its input.
 */
package com.appsee;

class DurationTracker {
    private long startNanos;
    private double totalMillis;
    private int count;
    private String name;

    public int getCount() {
        return this.count;
    }

    public int getAverage() {
        // Returns -1 when nothing has been timed, which also avoids dividing by zero.
        return this.count == 0 ? -1 : (int)(this.totalMillis / (double)this.count);
    }

    public void stop() {
        if (this.startNanos != 0L) {
            // Each interval is truncated to whole milliseconds before it is added, so 1.9 ms
            // counts as 1.
            long diff = (System.nanoTime() - this.startNanos) / 1000000L;
            // Zeroing startNanos makes a stop without a new start a no-op, so one interval is
            // never counted twice.
            this.startNanos = 0L;
            this.totalMillis += (double)diff;
            ++this.count;
        }

    }

    public void start() {
        this.startNanos = System.nanoTime();
    }

    public void logStats() {
        Logger.logFormatted(Logger.LEVEL_INFO, JsonUtils.xorDecode(""), new Object[]{this.name, this.count, this.getAverage()});
    }

    public void reset() {
        // reset leaves a running start alone, so a later stop still counts that interval.
        this.count = 0;
        this.totalMillis = 0.0D;
    }

    public DurationTracker(String name) {
        this.name = name;
    }

    public static String decodeString(String encoded) {
        int length = encoded.length();
        char[] decoded = new char[length];
        // Keys are assigned by distance from the end, so the last character always takes the first
        // key whatever the length.
        int index = length - 1;
        // walks from the end, XORing characters with two alternating keys
        while (index >= 0) {
            decoded[index] = (char)(encoded.charAt(index) ^ 0x57);
            int next = index - 1;
            if (next < 0) {
                break;
            }
            decoded[next] = (char)(encoded.charAt(next) ^ 0x36);
            index = next - 1;
        }
        return new String(decoded);
    }

    // Hidden strings stay as given: hands its argument back unchanged.
    static String xorDecode(String s) {
        return s;
    }
}
