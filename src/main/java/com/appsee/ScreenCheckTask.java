/*
 * Periodic task scheduled by RecordingController while a session runs. It logs first. When the
 * window tracker lists any windows, it calls install on each WindowContext and then asks
 * ScreenReporter to check and report the current screen.
 */
package com.appsee;

import java.util.List;

class ScreenCheckTask implements Task {
    
    final RecordingController owner;

    ScreenCheckTask(RecordingController owner) {
        this.owner = owner;
    }

    @Override
    public void execute() throws Exception {
        Logger.logMessage(Logger.LEVEL_INFO, StringDecoder.decodeString(""));
        List<WindowContext> currentWindows = WindowTracker.getInstance().getWindows();
        if (currentWindows != null && !currentWindows.isEmpty()){
            for (WindowContext hook : currentWindows){
                hook.install();
            }
            
            ScreenReporter.getInstance().checkAndReport();
        }
    }

}
