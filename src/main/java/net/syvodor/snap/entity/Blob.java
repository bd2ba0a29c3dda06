/*
 * Immutable pairing of a local path with a remote path. Equality and hashing use both paths, so
 * two Blobs match only when both strings are equal.
 */
package net.syvodor.snap.entity;

import org.jetbrains.annotations.NotNull;

public class Blob {

    private final String localPath;
    private final String remotePath;

    public Blob(String path, String remotePath) {
        this.localPath = path;
        this.remotePath = remotePath;
    }

    @Override
    public boolean equals(Object o) {
        // Both paths of this Blob must be non-null, or equals throws. A null path in the other
        // Blob just makes the result false.
        return this == o || (o instanceof Blob && this.localPath.equals(((Blob) o).localPath) &&
                this.remotePath.equals(((Blob) o).remotePath));
    }

    @NotNull
    public String getLocalPath() {
        return localPath;
    }

    @NotNull
    public String getRemotePath() {
        return remotePath;
    }

    @Override
    public int hashCode() {
        // This hashes the same two fields that equals compares, which keeps Blob consistent in
        // hash sets and maps. The result is 31 times the local path hash plus the remote path
        // hash.
        int result = localPath.hashCode();
        result = 31 * result + remotePath.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Blob{" +
                "localPath='" + localPath + '\'' +
                ", remotePath='" + remotePath + '\'' +
                '}';
    }
}
