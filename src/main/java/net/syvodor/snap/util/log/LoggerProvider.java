package net.syvodor.snap.util.log;

/**
 * Hands out the SDK's one logger.
 */
public final class LoggerProvider {

    private static final Logger LOGGER = new Logger();

    private LoggerProvider() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
