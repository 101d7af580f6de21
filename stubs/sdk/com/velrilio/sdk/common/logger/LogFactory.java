// Stand-in for the ToBid / WindMill SDK logger (com.velrilio.sdk.common.logger.LogFactory),
// writing to android.util.Log.
package com.velrilio.sdk.common.logger;

import android.util.Log;

public final class LogFactory {

    public interface Message {
        String get();
    }

    public static final class Logger {
        private volatile boolean debug;

        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public void i(String tag, Message message) {
            Log.i(tag, message.get());
        }

        public void d(String tag, Message message) {
            if (debug) Log.d(tag, message.get());
        }

        public void e(Message message) {
            Log.e("WindMill", message.get());
        }
    }

    private static final Logger LOGGER = new Logger();

    private LogFactory() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
