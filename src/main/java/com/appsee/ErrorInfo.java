package com.appsee;

class ErrorInfo
{
  Integer errorCode;
  String message;
}
