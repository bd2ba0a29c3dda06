package com.appsee;

enum EntrySource {
}
