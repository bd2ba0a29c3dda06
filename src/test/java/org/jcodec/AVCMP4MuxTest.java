package org.jcodec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The mux as H264Encoder calls it: a raw H.264 stream and its frame times in, an MP4 with those times out. */
public class AVCMP4MuxTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wrapsRawStreamIntoMp4WithGivenTimes() throws Exception {
        File raw = tmp.newFile("raw.h264");
        H264Encoder encoder = new H264Encoder();
        try (FileOutputStream out = new FileOutputStream(raw)) {
            for (int i = 0; i < 3; i++) {
                Picture picture = Picture.create(32, 32, ColorSpace.YUV420);
                for (int[] plane : picture.getData()) Arrays.fill(plane, 40 * i);
                ByteBuffer frame = encoder.encodeFrame(picture, ByteBuffer.allocate(32 * 32 * 6), i == 0, 2 * i);
                out.write(NIOUtils.toArray(frame));
            }
        }
        File mp4 = new File(tmp.getRoot(), "out.mp4");
        new AVCMP4Mux().muxH264File(raw, mp4.getPath(), Arrays.asList(500000L, 540000L, 600000L));

        byte[] head = NIOUtils.toArray(NIOUtils.fetchFrom(mp4, 8));
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        AbstractMP4DemuxerTrack track = new MP4Demuxer(NIOUtils.readableFileChannel(mp4)).getVideoTrack();
        assertEquals("avc1", track.getFourcc());
        assertEquals(3, track.getFrameCount());
        long[] pts = new long[3];
        long[] durations = new long[3];
        for (int i = 0; i < 3; i++) {
            MP4Packet packet = track.nextFrame(ByteBuffer.allocate(4096));
            pts[i] = packet.getPts() * 1000000 / packet.getTimescale();
            durations[i] = packet.getDuration() * 1000000 / packet.getTimescale();
            assertTrue(packet.getData().remaining() > 0);
        }
        assertArrayEquals(new long[] {0, 40000, 100000}, pts);
        assertArrayEquals(new long[] {40000, 60000, 60000}, durations);
    }
}
