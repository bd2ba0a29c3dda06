package com.appsee;

final class ReleaseTask
implements Task {
    final ExceptionReport target;

    ReleaseTask(ExceptionReport exceptionReport) {
        this.target = exceptionReport;
    }

    @Override
    public void execute() throws Exception {
        CrashHandler.handleCrash(this.target);
    }
}
