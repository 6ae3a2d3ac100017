/*
 * Holds the SDK version, commit id and release date. The setters are package-private, so only code
 * in this package, such as SDKInfo, fills them. All three fields stay null until set.
 */
package com.quariria.key.sdk;

public class QuaririaSDKVersion {

    private String version;
    private String commitId;
    private String releaseDate;

    public String getVersion() {
        return version;
    }

    public String getCommitId() {
        return commitId;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    void setVersion(String version) {
        this.version = version;
    }

    void setCommitId(String commitId) {
        this.commitId = commitId;
    }

    void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

}
