/*
 * Builds threads for frame dispatch work and names each FRAME_DISPATCHER; as with Thread's
 * constructor, daemon status and priority are inherited from the thread calling newThread.
 */
package net.syvodor.snap.camera;

import java.util.concurrent.ThreadFactory;

class FrameDispatcherThreadFactory implements ThreadFactory {

    final CameraView.FrameDispatcher frameDispatcher;

    FrameDispatcherThreadFactory(CameraView.FrameDispatcher frameDispatcher) {
        this.frameDispatcher = frameDispatcher;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread th = new Thread(r);
        th.setName("FRAME_DISPATCHER");
        return th;
    }

}
