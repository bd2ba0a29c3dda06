/*
 * Holds an app key, a user id and a list of tags, computes a hash string from them in the
 * constructor, and serializes all four to JSON using keys from FramePool.decodeString. The hash is
 * computed only at construction, so the setters change fields without updating it; a caller that
 * changes fields must call setHash as well.
 */
package com.appsee;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HashedBatch implements JsonSerializable {
    private List<String> tags;
    private String appKey;
    private String userId;
    private String hash;

    /**
     * A null app key or user id becomes an empty string before hashing. Null tags stay null and
     * count as zero tags.
     */
    public HashedBatch(String appKey, String userId, List<String> tags) throws Exception {
        this.appKey = appKey;
        this.userId = userId;
        this.tags = tags;
        this.appKey = this.appKey == null ? "" : this.appKey;
        this.userId = this.userId == null ? "" : this.userId;
        computeHash();
    }

    /**
     * Joins the tag count, app key, user id and each tag in order, hex-encodes the joined text,
     * and inserts it into a format string. For example, tags "a" and "b" with key "k" and user "u"
     * give the text "2kuab" before encoding.
     */
    private void computeHash() throws Exception {
        int tagsCount = this.tags != null ? this.tags.size() : 0;
        StringBuilder builder = new StringBuilder();
        builder.append(tagsCount);
        if (this.appKey != null) builder.append(this.appKey);
        if (this.userId != null) builder.append(this.userId);
        if (this.tags != null) {
            for (String tag : this.tags) {
                builder.append(tag);
            }
        }
        this.hash = String.format(FramePool.decodeString(""), Hex.encode(builder.toString()));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray tagsArray = new JSONArray();
        // Null tags are written as an empty JSON array rather than being left out.
        if (this.tags != null) {
            for (String tag : this.tags) {
                tagsArray.put(tag);
            }
        }
        result.put(FramePool.decodeString(""), this.hash);
        result.put(FramePool.decodeString(""), this.appKey);
        result.put(FramePool.decodeString(""), this.userId);
        result.put(FramePool.decodeString(""), tagsArray);
        return result;
    }

    // Getters and setters
    public String getUserId() { return this.userId; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public void setTags(List<String> tags) { this.tags = tags; }
    public String getAppKey() { return this.appKey; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getHash() { return this.hash; }
    public void setHash(String hash) { this.hash = hash; }
    public List<String> getTags() { return this.tags; }
}
