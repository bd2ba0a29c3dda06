package com.appsee;

class CodecEntry
{
  Integer colorFormat;
  String codecName;
}
