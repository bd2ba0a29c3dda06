package com.appsee;

interface FrameEncoder
{
  void encodeFrame(BitmapCanvasHolder frame, long timestamp)
    throws Exception;
  
  void flush()
    throws Exception;
  
  boolean isActive();
  
  void start(int width, int height, int bitRate, int frameRate, String outputPath, boolean verbose)
    throws Exception;
}
