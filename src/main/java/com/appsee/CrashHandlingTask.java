/*
 * Task that holds one exception report and passes it to the crash handler when executed.
 */
package com.appsee;

final class CrashHandlingTask
implements Task {
    final ExceptionReport target;

    CrashHandlingTask(ExceptionReport exceptionReport) {
        this.target = exceptionReport;
    }

    @Override
    public void execute() throws Exception {
        CrashHandler.handleCrash(this.target);
    }
}
