package channel.httpsend;

import java.io.Serializable;

/**
 * Request of livemessage.maybeKickOffUser: tells the server a user joined a room, so an older
 * login of the same user can be put off.
 */
public class KickOffRequest implements Serializable {
    private String liveRoomId;
    private String userId;
    private String token;
    private String identityType;

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public void setLiveRoomId(String liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIdentityType() {
        return identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }
}
