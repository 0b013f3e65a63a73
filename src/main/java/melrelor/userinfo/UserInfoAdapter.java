package melrelor.userinfo;

import com.jalnelix.login.model.response.LoginResponse;

/**
 * Registered on WdLogin to take the user info out of a successful login or register response.
 */
public interface UserInfoAdapter {
    void apply(LoginResponse loginResponse);
}
