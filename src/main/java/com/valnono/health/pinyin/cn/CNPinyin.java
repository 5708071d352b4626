package com.valnono.health.pinyin.cn;

/**
 * An item with the pinyin of its Chinese text. Items sort by their first letter A-Z, then '#'
 * (text that does not start with a letter), then by the whole pinyin.
 */
public class CNPinyin<T extends CN> implements Comparable<CNPinyin<T>> {

    public final T data;

    /** Upper-case pinyin of the text, one syllable per Chinese character. */
    private final String pinyin;

    private final char firstChar;

    CNPinyin(T data, String pinyin) {
        this.data = data;
        this.pinyin = pinyin;
        char c = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
        this.firstChar = c >= 'A' && c <= 'Z' ? c : '#';
    }

    /**
     * The group letter: 'A'..'Z', or '#' for text that does not start with a letter.
     */
    public char getFirstChar() {
        return firstChar;
    }

    @Override
    public int compareTo(CNPinyin<T> other) {
        if (firstChar != other.firstChar) {
            if (firstChar == '#') {
                return 1;
            }
            if (other.firstChar == '#') {
                return -1;
            }
            return firstChar - other.firstChar;
        }
        return pinyin.compareTo(other.pinyin);
    }
}
