/*
 * Plain holder pairing an upload configuration with an upload policy, plus a fixed policy tag
 * string.
 */
package com.appsee;

class VideoUploadRequest {
    static final String policyTag = "VideoUploadPolicy";
    UploadPolicy uploadState;
    UploadConfig uploadConfig;

    VideoUploadRequest(UploadConfig uploadConfig, UploadPolicy uploadPolicy) {
        this.uploadConfig = uploadConfig;
        this.uploadState = uploadPolicy;
    }
}
