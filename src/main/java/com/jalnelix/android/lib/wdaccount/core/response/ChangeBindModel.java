package com.jalnelix.android.lib.wdaccount.core.response;

import java.io.Serializable;
import java.util.List;

/**
 * The server's offer when a phone to bind already has another binding: the session of the offer
 * and the choices to show.
 */
public class ChangeBindModel implements Serializable {

    public String sessionId;
    public ShowModel showModel;

    public static class ShowModel implements Serializable {
        public String desc;
        public List<OptionModel> optionModels;
    }

    public static class OptionModel implements Serializable {
        /** "changeBind", "directLoginPhone" or "cancel". */
        public String type;
        public String desc;
    }
}
