package com.fenvolin.lib.push;

/**
 * A channel's push token.
 */
public class TokenInfo {
    public PushConstants.PushType type;
    public String token;

    public TokenInfo(PushConstants.PushType type, String token) {
        this.type = type;
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TokenInfo)) {
            return false;
        }
        TokenInfo other = (TokenInfo) o;
        return type == other.type && (token == null ? other.token == null : token.equals(other.token));
    }

    @Override
    public int hashCode() {
        return (type == null ? 0 : type.hashCode()) * 31 + (token == null ? 0 : token.hashCode());
    }

    @Override
    public String toString() {
        return type + ":" + token;
    }
}
