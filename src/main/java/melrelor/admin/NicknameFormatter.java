package melrelor.admin;

/**
 * The sender's nick name as shown in merged live room notices; a message without one shows none.
 */
class NicknameFormatter {

    static String format(String nickName) {
        return nickName == null ? "" : nickName;
    }
}
