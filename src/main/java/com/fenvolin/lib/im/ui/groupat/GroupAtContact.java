/*
 * Wraps a group contact bean and works out, once in the constructor, which index letter the
 * contact is filed under. The display name is the note, else the name. Its first character is
 * turned into pinyin, and the first letter of that pinyin, folded to lower case, becomes the
 * header word, with its character code as firstCode. Contacts whose pinyin does not begin with a
 * Latin letter go under SPEC, and the @-all entry goes under its own flag.
 */
package com.fenvolin.lib.im.ui.groupat;

import android.text.TextUtils;

import com.fenvolin.lib.im.request.http.bean.group.GroupAtContactBean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class GroupAtContact {
    public GroupAtContactBean contact;
    public String headerWord;
    public String pinyin;
    public int firstCode;
    public static final String AT_ALL = "";
    public static final String SPEC = "#";
    /**
     * The flag codes sit just outside the letter range 97 to 122: 0x7B is 123, one past 'z', and
     * 0x60 is 96, one before 'a'. Ordering by firstCode therefore puts the @-all entry first and
     * SPEC entries last.
     */
    public static final int FLAG_AT_SPEC = 0x7B;
    public static final int FLAG_AT_ALL = 0x60;

    public GroupAtContact(GroupAtContactBean contact) {
        this.contact = contact;
        this.pinyin = convertToPinyin();
        parseHeaderWorld(this.contact, this.pinyin);
    }

    public boolean isAtAllContact() {
        return this.contact.isAtAll();
    }

    public String getName() {
        if (!TextUtils.isEmpty(contact.note)) {
            return contact.note;
        } else {
            if (!TextUtils.isEmpty(contact.name)) {
                return contact.name;
            } else {
                return "";
            }
        }
    }

    private String getFirstWithName() {
        String name = getName();
        if (TextUtils.isEmpty(name))
            return "";
        return name.substring(0, 1);
    }

    /**
     * Only the first character is converted, and a character with no pinyin is kept as it is, e.g.
     * "张三" gives "zhang" and "Bob" gives "B".
     */
    private String convertToPinyin() {
        String first = getFirstWithName();
        if (TextUtils.isEmpty(first))
            return "";
        PinyinUtil itenPinyin = new PinyinUtil();
        String py = itenPinyin.getStringPinYin(first);
        return py;
    }

    private void parseHeaderWorld(GroupAtContactBean contact, String pinyin) {
        if (contact.isAtAll()) {
            this.headerWord = AT_ALL;
            this.firstCode = FLAG_AT_ALL;
            return;
        }
        if (TextUtils.isEmpty(pinyin)) {
            this.headerWord = SPEC;
            this.firstCode = FLAG_AT_SPEC;
            return;
        }

        // E.g. "B" is 66 and becomes 98, giving header "b", while a digit such as '1' (49) falls
        // outside a-z and goes to SPEC.
        int value = pinyin.charAt(0);
        // upper-case letters are folded to lower case
        if (value >= 65 && value <= 90) {
            value += 32;
        }
        if (value >= 97 && value <= 122) {
            this.headerWord = Character.toString((char) value).toString();
        } else {
            this.headerWord = SPEC;
            value = FLAG_AT_SPEC;
        }
        this.firstCode = value;
    }

    public String getHeaderWord() {
        return this.headerWord;
    }

    public String getUrl() {
        return contact.headImg;
    }


    private static class PinyinUtil {

        private HanyuPinyinOutputFormat format = null;
        private String[] pinyin;

        public PinyinUtil() {
            format = new HanyuPinyinOutputFormat();
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            pinyin = null;
        }

        /**
         * For a character with several readings only the first is used, with tones left off. For a
         * character without pinyin the library returns null, which makes getStringPinYin keep the
         * character itself.
         */
        public String getCharPinYin(char c) {
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }

            if (pinyin == null) return null;
            return pinyin[0];
        }

        public String getStringPinYin(String str) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < str.length(); ++i) {
                String tmp = getCharPinYin(str.charAt(i));
                if (tmp == null) buffer.append(str.charAt(i));
                else buffer.append(tmp);
            }
            return buffer.toString();
        }
    }

}
