/*
 * Stand-in for the AVC-to-MP4 muxing helper that the analytics SDK's H264Encoder calls; no served
 * jcodec has this class. It wraps a raw Annex-B H.264 stream into an MP4 file, handing the work on to
 * jcodec 0.1.9: its elementary-stream reader splits the frames, its H.264 helpers move SPS/PPS into
 * the sample entry, and its MP4 muxer writes the boxes. Frame i is placed at the given time i (in
 * microseconds, counted from the first), lasting until the next one.
 */
package org.jcodec;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.MappedH264ES;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

public class AVCMP4Mux {
    private static final int TIMESCALE = 1000000;

    public void muxH264File(File h264File, String mp4Path, List<Long> frameTimesUs) throws IOException {
        SeekableByteChannel out = NIOUtils.writableFileChannel(new File(mp4Path));
        try {
            MP4Muxer muxer = new MP4Muxer(out);
            FramesMP4MuxerTrack track = muxer.addTrack(TrackType.VIDEO, TIMESCALE);
            MappedH264ES es = new MappedH264ES(NIOUtils.fetchFrom(h264File));
            List<ByteBuffer> spsList = new ArrayList<ByteBuffer>();
            List<ByteBuffer> ppsList = new ArrayList<ByteBuffer>();
            long first = frameTimesUs.isEmpty() ? 0 : frameTimesUs.get(0);
            long pts = 0;
            long duration = 0;
            int frameNo = 0;
            Packet frame;
            while ((frame = es.nextFrame()) != null) {
                ByteBuffer data = frame.getData().duplicate();
                H264Utils.wipePS(data, spsList, ppsList);
                H264Utils.encodeMOVPacket(data);
                pts = frameNo < frameTimesUs.size() ? frameTimesUs.get(frameNo) - first : pts + duration;
                if (frameNo + 1 < frameTimesUs.size()) {
                    duration = frameTimesUs.get(frameNo + 1) - first - pts;
                }
                track.addFrame(new MP4Packet(data, pts, TIMESCALE, duration, frameNo, frame.isKeyFrame(), null, pts, 0));
                frameNo++;
            }
            track.addSampleEntry(H264Utils.createMOVSampleEntry(spsList, ppsList, 4));
            muxer.writeHeader();
        } finally {
            out.close();
        }
    }
}
