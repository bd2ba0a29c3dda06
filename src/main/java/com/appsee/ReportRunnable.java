/*
 * Runs one report sender: when it is ready it prepares and then sends, otherwise it only logs. Any
 * exception is logged instead of escaping the runnable.
 */
package com.appsee;

class ReportRunnable implements Runnable {
    final ReportSender sender;

    @Override
    public void run() {
        try {
            if (!this.sender.isReady()) {
                Logger.logMessage(Logger.LEVEL_INFO, LogTag.decodeString(""));
            } else {
                this.sender.prepare();
                this.sender.send();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, ViewBounds.decodeString(""));
        }

    }

    ReportRunnable(ReportSender sender) {
        this.sender = sender;
    }
}
