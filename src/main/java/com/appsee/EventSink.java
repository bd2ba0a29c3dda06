package com.appsee;

interface EventSink
{
  void onSample(BitmapCanvasHolder holder, long timestamp)
    throws Exception;
  
  void flush()
    throws Exception;
  
  boolean isActive();
  
  void onEvent(int x, int y, int width, int height, String text, boolean flag)
    throws Exception;
}
