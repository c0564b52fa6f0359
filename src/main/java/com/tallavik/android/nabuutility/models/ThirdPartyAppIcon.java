/*
 * Plain model whose equality rests on the client id alone.
 */
package com.tallavik.android.nabuutility.models;

/**
 * An icon of a third-party app stored on a band: the app's client id, the band's icon slot and the
 * icon's etag. Two entries are the same icon when their client ids match, so a set holds one per
 * app.
 */
public class ThirdPartyAppIcon {
    public String clientId = "";
    public int iconIndexID = 0;
    public String eTag = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThirdPartyAppIcon)) {
            return false;
        }
        String other = ((ThirdPartyAppIcon) o).clientId;
        // Two icons whose client ids are both null are equal. iconIndexID and eTag play no part,
        // so a set keeps the first icon added for a given app.
        return clientId == null ? other == null : clientId.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: a null id hashes to 0, so equal icons always hash alike.
        return clientId == null ? 0 : clientId.hashCode();
    }
}
